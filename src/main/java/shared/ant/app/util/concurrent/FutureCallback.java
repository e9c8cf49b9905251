package shared.ant.app.util.concurrent;

import android.util.Log;

import com.beltadex.ant.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/** Hears of a future's result; a failure is logged unless the subclass handles it. */
public abstract class FutureCallback<T> implements ListenableFuture.Listener<T> {

    @Override
    public void onFailure(ExecutionException e) {
        Log.w("FutureCallback", e);
    }
}
