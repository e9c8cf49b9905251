package scheduler;

import android.os.Handler;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * An RxJava scheduler that runs its work on the thread of the given Handler. release() cancels
 * the work its workers still hold and what was posted to the handler.
 */
public class HandlerScheduler extends Scheduler {

    public final Handler handler;
    public final Scheduler delegate;
    public final CompositeDisposable workers = new CompositeDisposable();

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
        this.delegate = AndroidSchedulers.from(handler.getLooper());
    }

    @Override
    public Worker createWorker() {
        final Worker worker = delegate.createWorker();
        workers.add(worker);
        return new Worker() {
            @Override
            public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                return worker.schedule(run, delay, unit);
            }

            @Override
            public void dispose() {
                workers.delete(worker);
                worker.dispose();
            }

            @Override
            public boolean isDisposed() {
                return worker.isDisposed();
            }
        };
    }

    public void release() {
        workers.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
