// Stand-in for the messaging server's client library (signal-service-java): the migration upload's progress listener.
package org.whispersystems.signalservice.api.messages.multidevice;

/** Told how far the upload of the migrated history has come; true once it is complete. */
public interface MigrateMesagesProgressListener {

    boolean onProgress(long total, long processed);
}
