// Stand-in for the messaging server's bean of who sees the user's personal status.
package org.whispersystems.signalservice.internal.push;

/** Who sees the user's personal status: 1 everyone, else contacts only. */
public class PersonalStatusSet {

    private final int status;

    public PersonalStatusSet(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
