// Stand-in for the messaging server's client library (signal-service-java): an account as an operator sees it.
package org.whispersystems.signalservice.internal.push;

/** An account as an operator sees it: number, device binding and invite-code counts. */
public class GetUserManagerInfoResponse {

    private String number;
    private String deviceBind;
    private String inviteCodeGenerateCount;
    private String inviteCodeUseCount;

    public GetUserManagerInfoResponse() {
    }

    public GetUserManagerInfoResponse(String number, String deviceBind, String inviteCodeGenerateCount,
                                      String inviteCodeUseCount)
    {
        this.number                  = number;
        this.deviceBind              = deviceBind;
        this.inviteCodeGenerateCount = inviteCodeGenerateCount;
        this.inviteCodeUseCount      = inviteCodeUseCount;
    }

    public String getNumber() {
        return number;
    }

    public String getDeviceBind() {
        return deviceBind;
    }

    public String getInviteCodeGenerateCount() {
        return inviteCodeGenerateCount;
    }

    public String getInviteCodeUseCount() {
        return inviteCodeUseCount;
    }
}
