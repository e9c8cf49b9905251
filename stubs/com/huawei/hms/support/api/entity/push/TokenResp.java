// Stand-in for Huawei's push SDK (not served): the token answer inside a TokenResult.
package com.huawei.hms.support.api.entity.push;

public class TokenResp {

    private final String token;

    public TokenResp(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
