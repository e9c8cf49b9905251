package com.beltadex.ant.util.concurrent;

import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A result that arrives later; listeners added before or after it arrives are told once.
 */
public interface ListenableFuture<T> extends Future<T> {

    void addListener(Listener<T> listener);

    interface Listener<T> {
        void onSuccess(T result);

        void onFailure(ExecutionException e);
    }

    /** A listener that needs only the result; a failure is logged. */
    abstract class IdentityObserver<T> implements Listener<T> {
        @Override
        public void onFailure(ExecutionException e) {
            Log.w("ListenableFuture", e);
        }
    }
}
