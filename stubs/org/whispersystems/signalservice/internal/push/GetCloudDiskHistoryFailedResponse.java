// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

/**
 * Why the cloud disk did not open: how many tries are left before it locks, and when a lock
 * started and how long it lasts (ms, server time).
 */
public class GetCloudDiskHistoryFailedResponse {

    private final int  canTryCount;
    private final long lockTime;
    private final long lockStart;

    public GetCloudDiskHistoryFailedResponse(int canTryCount, long lockTime, long lockStart) {
        this.canTryCount = canTryCount;
        this.lockTime    = lockTime;
        this.lockStart   = lockStart;
    }

    public int getCanTryCount() {
        return canTryCount;
    }

    public long getLockTime() {
        return lockTime;
    }

    public long getLockStart() {
        return lockStart;
    }
}
