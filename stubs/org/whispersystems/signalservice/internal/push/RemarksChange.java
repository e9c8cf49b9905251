// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * A system push (6): the account gave the friend target the remark remarkName on another device.
 */
public class RemarksChange {

    private String target;
    private String remarkName;

    public String getTarget() {
        return target;
    }

    public String getRemarkName() {
        return remarkName;
    }
}
