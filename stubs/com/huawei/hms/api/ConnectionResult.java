// Stand-in for Huawei's push SDK (not served): declared for the code that names it; members come with their callers.
package com.huawei.hms.api;

/** Why a HuaweiApiClient failed to connect. */
public class ConnectionResult {

    /** Huawei Mobile Services are not installed. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
