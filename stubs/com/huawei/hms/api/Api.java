// Stand-in for Huawei's push SDK (not served): the API handle a HuaweiApiClient is built with.
package com.huawei.hms.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
