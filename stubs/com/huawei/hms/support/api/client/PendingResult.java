// Stand-in for Huawei's push SDK (not served): the answer of an HMS call, handed to a callback.
package com.huawei.hms.support.api.client;

public class PendingResult<T> {

    private final T result;

    public PendingResult(T result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<T> callback) {
        callback.onResult(result);
    }
}
