/*
 * Holds upload progress as a total and a current location, plus a status code. The status default
 * of 0 matches none of the three constants until setUpdateStatus is called. No ratio is computed
 * here, and location is not checked against total.
 */
package com.beltadex.ant.beans;

public class UploadLogInfo {
    public static final int UPDATING = 1;//正在上传
    public static final int SUCCESS = 2;//上传成功
    public static final int FAILURE = 3;//上传失败

    private long total;
    private long location;
    private int updateStatus;

    public long getLocation() {
        return location;
    }

    public long getTotal() {
        return total;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setLocation(long location) {
        this.location = location;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }
}
