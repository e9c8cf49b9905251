// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A system push (4): the conversation with target was hidden.
 */
public class DialogChange {

    private String target;

    public String getTarget() {
        return target;
    }
}
