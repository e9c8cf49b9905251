package app.shared.core.util.concurrent;

import android.util.Log;

import com.beltadex.ant.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/** Hears of an AsyncResult; a failure is logged unless the subclass handles it. */
public abstract class AsyncResultListener<T> implements ListenableFuture.Listener<T> {

    @Override
    public void onFailure(ExecutionException e) {
        Log.w("AsyncResultListener", e);
    }
}
