/*
 * Completion state (completed, canceled, result, exception) and the listener list are guarded by
 * the instance monitor. set, setException and cancel change that state and call notifyAll to wake
 * threads blocked in either get. Listener callbacks then run outside the lock, from a copy of the
 * list.
 */
package com.beltadex.ant.util.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A {@link ListenableFuture} completed by hand with {@link #set} or {@link #setException}. The
 * first completion wins; listeners are called on the completing thread, or at once when added
 * after completion.
 */
public class SettableFuture<T> implements ListenableFuture<T> {

    /**
     * Listeners are only ever added, never removed, so every registered listener stays referenced.
     */
    private final List<Listener<T>> listeners = new ArrayList<>();

    private boolean completed;
    private boolean canceled;
    private T result;
    private Throwable exception;

    public SettableFuture() {
    }

    /** A future that already holds its result. */
    public SettableFuture(T result) {
        this.result = result;
        // Starting out completed makes any later set or setException call return false.
        this.completed = true;
    }

    public boolean set(T result) {
        synchronized (this) {
            if (completed || canceled) {
                return false;
            }
            this.result = result;
            this.completed = true;
            notifyAll();
        }
        // Called after leaving the synchronized block, so callbacks never run while this future's
        // monitor is held.
        notifyAllListeners();
        return true;
    }

    public boolean setException(Throwable throwable) {
        synchronized (this) {
            if (completed || canceled) {
                return false;
            }
            // A null throwable leaves exception null, so the future then reads as a success with a
            // null result.
            this.exception = throwable;
            this.completed = true;
            notifyAll();
        }
        notifyAllListeners();
        return true;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // Cancelling wakes waiters but calls no listeners, and addListener notifies only completed
        // futures, so listeners of a cancelled future are never called.
        if (!completed && !canceled) {
            canceled = true;
            notifyAll();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean isCancelled() {
        return canceled;
    }

    @Override
    public synchronized boolean isDone() {
        return completed;
    }

    @Override
    public synchronized T get() throws InterruptedException, ExecutionException {
        // The loop rechecks the state because wait can return spuriously.
        while (!completed && !canceled) {
            wait();
        }
        return resultOrThrow();
    }

    @Override
    public synchronized T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!completed && !canceled) {
            // For example, a timeout of 2 SECONDS gives a 2000 ms deadline; if the thread wakes
            // after 1500 ms and the future is still pending, it waits the remaining 500 ms.
            long left = deadline - System.currentTimeMillis();
            // Stopping at zero also keeps wait(0) from being called, which would block without
            // limit.
            if (left <= 0) {
                throw new TimeoutException();
            }
            wait(left);
        }
        return resultOrThrow();
    }

    @Override
    public void addListener(Listener<T> listener) {
        synchronized (this) {
            listeners.add(listener);
            // Before completion the listener is only stored, and notifyAllListeners calls it when
            // the future completes.
            if (!completed) {
                return;
            }
        }
        notifyListener(listener);
    }

    private T resultOrThrow() throws ExecutionException {
        if (canceled) {
            throw new java.util.concurrent.CancellationException();
        }
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        return result;
    }

    private void notifyAllListeners() {
        List<Listener<T>> toNotify;
        synchronized (this) {
            // The list is copied under the lock so that iterating over it cannot clash with
            // listeners added concurrently.
            toNotify = new ArrayList<>(listeners);
        }
        for (Listener<T> listener : toNotify) {
            notifyListener(listener);
        }
    }

    private void notifyListener(Listener<T> listener) {
        if (exception != null) {
            listener.onFailure(new ExecutionException(exception));
        } else {
            listener.onSuccess(result);
        }
    }
}
