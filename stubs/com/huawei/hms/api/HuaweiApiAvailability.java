// Stand-in for Huawei's push SDK (not served): declared for the code that names it; members come with their callers.
package com.huawei.hms.api;

/**
 * Huawei Mobile Services are not on this device, so there is never an error the user could resolve
 * (by installing or updating HMS).
 */
public class HuaweiApiAvailability {

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
