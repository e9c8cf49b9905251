// Stand-in for the messaging server's client library (signal-service-java): the sticker storage token.
package org.whispersystems.signalservice.internal.push;

/**
 * Where the server keeps sticker and emoji files; stored by the app as JSON.
 */
public class EmojiToken {

    /** The storage bucket, the path under the file domain. */
    private String bucket;

    public String getBucket() {
        return bucket;
    }
}
