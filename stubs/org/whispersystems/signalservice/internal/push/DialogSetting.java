// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * The account's settings for one conversation: with whom (a number or group id), muted until
 * (ms; -1 for good, 0 not muted), the do-not-disturb state (1 on), and read-and-burn (1 on).
 */
public class DialogSetting {

    String addedNumber;
    long   mute;
    int    state;
    int    readAndBurn;

    public String getAddedNumber() {
        return addedNumber;
    }

    public long getMute() {
        return mute;
    }

    public int getState() {
        return state;
    }

    public int getReadAndBurn() {
        return readAndBurn;
    }
}
