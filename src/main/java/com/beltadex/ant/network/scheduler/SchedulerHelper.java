package com.beltadex.ant.network.scheduler;

import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Where requests run: on the I/O threads, their answers on the main thread. */
public class SchedulerHelper {

    private static final SchedulerHelper INSTANCE = new SchedulerHelper();

    public static SchedulerHelper getInstance() {
        return INSTANCE;
    }

    public <T> FlowableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
