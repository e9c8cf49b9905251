package com.beltadex.ant.task.fragment;

import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Runs a fragment's long-lived observations: an observer bound to a fragment counts as running
 * from its subscription until it ends (completes or fails), so the fragment can ask whether its
 * observation is still alive.
 */
public class FragmentTaskRunner {

    private static final FragmentTaskRunner INSTANCE = new FragmentTaskRunner();

    /** Running observers per owner. */
    private final Map<Object, Integer> running = new WeakHashMap<>();

    public static FragmentTaskRunner getInstance() {
        return INSTANCE;
    }

    public Binding bind(Object owner) {
        return new Binding(owner);
    }

    /** Whether an observer bound to the owner has subscribed and not ended. */
    public synchronized boolean isRunning(Object owner) {
        Integer count = running.get(owner);
        return count != null && count > 0;
    }

    private synchronized void started(Object owner) {
        Integer count = running.get(owner);
        running.put(owner, count == null ? 1 : count + 1);
    }

    private synchronized void ended(Object owner) {
        Integer count = running.get(owner);
        if (count == null || count <= 1) {
            running.remove(owner);
        } else {
            running.put(owner, count - 1);
        }
    }

    public class Binding {

        private final Object owner;

        private Binding(Object owner) {
            this.owner = owner;
        }

        /** An observer that hands each result to onResult while it runs for the owner. */
        public Observer<Object> onFinish(Consumer<Object> onResult) {
            return new Observer<Object>() {
                private boolean ended;

                @Override
                public void onSubscribe(Disposable d) {
                    started(owner);
                }

                @Override
                public void onNext(Object result) {
                    try {
                        onResult.accept(result);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    end();
                }

                @Override
                public void onComplete() {
                    end();
                }

                private void end() {
                    if (!ended) {
                        ended = true;
                        ended(owner);
                    }
                }
            };
        }
    }
}
