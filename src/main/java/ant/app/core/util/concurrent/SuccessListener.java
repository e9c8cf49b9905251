package ant.app.core.util.concurrent;

import android.util.Log;

import com.beltadex.ant.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/** A future's listener that only cares about success; a failure is logged. */
public abstract class SuccessListener<T> implements ListenableFuture.Listener<T> {

    @Override
    public void onFailure(ExecutionException e) {
        Log.w("SuccessListener", e);
    }
}
