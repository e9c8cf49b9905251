// Stand-in for the messaging server's client library (signal-service-java): a device-bound account in the operator's list.
package org.whispersystems.signalservice.internal.push;

/** An account bound to a device, as the operator's list shows it. */
public class SystemBindDeivceUserResponse {

    private String number;
    private String mobile;
    private String deviceBind;

    public SystemBindDeivceUserResponse() {
    }

    public SystemBindDeivceUserResponse(String number, String mobile, String deviceBind) {
        this.number     = number;
        this.mobile     = mobile;
        this.deviceBind = deviceBind;
    }

    public String getNumber() {
        return number;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDeviceBind() {
        return deviceBind;
    }
}
