/*
 * Realm object that stores a keyed list of collected stickers together with the time of its last
 * refresh.
 */
package com.beltadex.ant.sticker.bean;

import com.beltadex.ant.util.Constant;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.concurrent.TimeUnit;

public class CollectPackBean extends RealmObject {

    private String key;
    private long time;
    private RealmList<StickerBean> stickerCollects;

    @Override
    public String toString() {
        return "CollectPackBean{" +
                "key='" + key + '\'' +
                ", time=" + time +
                ", stickerCollects=" + stickerCollects +
                '}';
    }

    /**
     * Stale once more than one full day has passed on the server clock. For example, if time was
     * set 25 hours ago, the 25h gap exceeds 24h and this returns true; at exactly 24h it returns
     * false.
     */
    public boolean isRefresh() {
        long currentTime = Constant.getServerTime(System.currentTimeMillis());
        return (currentTime - time > TimeUnit.DAYS.toMillis(1));
    }

    public void setRefreshTime() {
        this.time = Constant.getServerTime(System.currentTimeMillis());
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public RealmList<StickerBean> getStickerCollects() {
        // Creates an empty list on first access, so callers never receive null.
        if (stickerCollects == null)
            stickerCollects = new RealmList<>();
        return stickerCollects;
    }

    public void setStickerCollects(RealmList<StickerBean> stickerCollects) {
        this.stickerCollects = stickerCollects;
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
