// Stand-in for Huawei's push SDK (not served): declared for the code that names it; members come with their callers.
package com.huawei.hms.support.api.client;

public interface ResultCallback<T> {

    void onResult(T result);
}
