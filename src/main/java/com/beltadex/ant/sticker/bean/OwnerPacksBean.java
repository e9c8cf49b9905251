/*
 * Realm object caching the user's packs and the default packs under one key, with the time of the
 * last refresh. isRefresh reports whether that cache is more than a day old.
 */
package com.beltadex.ant.sticker.bean;

import com.beltadex.ant.util.Constant;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.concurrent.TimeUnit;

/**
 * 查询到的统一数据模型类
 */

public class OwnerPacksBean extends RealmObject {
    private String         key;
    private long           time;
    private RealmList<PackBean> userPacks;
    private RealmList<PackBean> defaultPacks;

    /**
     * Compares against the server clock. For example, if the cache was stamped 30 hours ago, 30h >
     * 24h and this returns true.
     */
    public boolean isRefresh() {
        long currentTime = Constant.getServerTime(System.currentTimeMillis());
        return (currentTime - time > TimeUnit.DAYS.toMillis(1));
    }

    public void setRefreshTime() {
        this.time = Constant.getServerTime(System.currentTimeMillis());
    }

    public void setDefaultPacks(RealmList<PackBean> defaultPacks) {
        this.defaultPacks = defaultPacks;
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the field as stored, so it is null until setUserPacks is called. The activity
     * appends installed packs to this list.
     */
    public RealmList<PackBean> getUserPacks() {
        return userPacks;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserPacks(RealmList<PackBean> userPacks) {
        this.userPacks = userPacks;
    }

    public RealmList<PackBean> getDefaultPacks() {
        return defaultPacks;
    }

    @Override
    public String toString() {
        return "OwnerPacksBean{" +
                "key='" + key + '\'' +
                ", userPacks=" + userPacks +
                ", defaultPacks=" + defaultPacks +
                '}';
    }
}
