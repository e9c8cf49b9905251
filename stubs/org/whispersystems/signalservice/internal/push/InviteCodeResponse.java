// Stand-in for the messaging server's client library (signal-service-java): an invite code the account issued.
package org.whispersystems.signalservice.internal.push;

public class InviteCodeResponse {

    private String code;

    public InviteCodeResponse() {
    }

    public InviteCodeResponse(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
