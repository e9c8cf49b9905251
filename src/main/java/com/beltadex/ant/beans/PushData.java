/*
 * Holds a device id, a notification string and a number that Jackson binds through @JsonProperty
 * on private fields; all three are null until set.
 */
package com.beltadex.ant.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PushData {

    /**
     * deviceId : string
     * notification : string
     */

    @JsonProperty
    private String deviceId;
    @JsonProperty
    private String notification;
    /**
     * Bound from JSON like the other two fields, though the doc comment above omits it.
     */
    @JsonProperty
    private String number;

    public String getDeviceId() {
        return deviceId;
    }

    public String getNotification() {
        return notification;
    }

    public String getNumber() {
        return number;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
