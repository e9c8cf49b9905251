/*
 * Holds the fields read from a scanned code: sync type, host, port, check code, account and an Ext
 * holding an IP list. The class and Ext both implement Serializable, so the whole object can be
 * passed as one Serializable value. Ext stores its IPs in an ArrayList, which is itself
 * Serializable. The port is kept as a string, not a number.
 */
package com.beltadex.ant.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description: 解析二维码的对象。
 *
 */
public class SyncCodeResult implements Serializable {
    /**
     * Three named integer codes, 0, 1 and 2.
     */
    public static final int CODE_TYPE_SYNC_MESSAGE_TO_PHONE = 0;
    public static final int CODE_TYPE_SYNC_MESSAGE_TO_PC    = 1;
    public static final int CODE_TYPE_SYNC_MESSAGE_FROM_PC  = 2;

    /**
     * @Description: 1-用于手机向PC同步存量消息；2-手机增量，PC联机同步消息；0-PC向手机演变。
     *
     */
    private int    syncType;
    private String host;
    private String port;
    private String checkCode;
    private String syncAccount;
    /**
     * Null until setExt is called; toString then prints "ext=null".
     */
    private Ext ext;

    public String getCheckCode() {
        return checkCode;
    }

    public Ext getExt() {
        return ext;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getSyncAccount() {
        return syncAccount;
    }

    public int getSyncType() {
        return syncType;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSyncAccount(String syncAccount) {
        this.syncAccount = syncAccount;
    }

    public void setSyncType(int syncType) {
        this.syncType = syncType;
    }

    /**
     * Includes checkCode and syncAccount in the output, so the printed form holds every field
     * value.
     */
    @Override
    public String toString() {
        return "SyncCodeResult{" +
                "syncType=" + syncType +
                ", host='" + host + '\'' +
                ", port='" + port + '\'' +
                ", checkCode='" + checkCode + '\'' +
                ", syncAccount='" + syncAccount + '\'' +
                ", ext=" + ext +
                '}';
    }

    /**
     * Nested Serializable holder for a list of IP strings; the list reference is stored and
     * returned as is.
     */
    public static class Ext implements Serializable {
        private ArrayList<String> ips ;

        public ArrayList<String> getIps() {
            return ips;
        }

        public void setIps(ArrayList<String> ips) {
            this.ips = ips;
        }

        @Override
        public String toString() {
            return "Ext{" +
                    "ips=" + ips +
                    '}';
        }
    }
}
