package com.beltadex.ant.util.rx;

import com.beltadex.ant.log.LogUtil;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * A subscriber that callers override only where they care about the result; an error that
 * nobody handles is logged.
 */
public class ResultObserver<T> extends DisposableSubscriber<T> {

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable t) {
        LogUtil.warn("ResultObserver", t);
    }

    @Override
    public void onComplete() {
    }
}
