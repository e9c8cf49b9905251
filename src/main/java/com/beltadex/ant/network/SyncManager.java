package com.beltadex.ant.network;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.log.LogUtil;

/**
 * Client of the app's data server (sticker packs and the like). It talks to the API domain that
 * was current when it was last started: ApplicationContext starts it once the common request
 * headers and the session id are in place, and starts it again when a new domain list arrives so
 * that the new domain takes effect.
 */
public class SyncManager {

    private static final String TAG = SyncManager.class.getSimpleName();
    private static final SyncManager instance = new SyncManager();

    private volatile String apiDomainUrl;

    public static SyncManager getInstance() {
        return instance;
    }

    public void start() {
        apiDomainUrl = ApplicationContext.getInstance().getApiDomainUrl();
        LogUtil.info(TAG, "started on " + apiDomainUrl);
    }

    /** One page of the official sticker packs, from the sticker store. */
    public io.reactivex.Flowable<com.beltadex.ant.sticker.bean.OfficialPackBean> getOfficialPacks(long pageIndex, int pageSize) {
        return io.reactivex.Flowable.fromCallable(() -> new com.google.gson.Gson().fromJson(
                com.beltadex.ant.push.AccountManagerFactory.createManager(ApplicationContext.getInstance())
                        .getOfficialStickerPacks(pageIndex, pageSize),
                com.beltadex.ant.sticker.bean.OfficialPackBean.class));
    }
}
