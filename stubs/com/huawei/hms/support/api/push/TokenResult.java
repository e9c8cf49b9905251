// Stand-in for Huawei's push SDK (not served): declared for the code that names it; members come with their callers.
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.entity.push.TokenResp;

public class TokenResult {

    private final TokenResp tokenRes;

    public TokenResult(TokenResp tokenRes) {
        this.tokenRes = tokenRes;
    }

    /** The token answer, or null when the request failed. */
    public TokenResp getTokenRes() {
        return tokenRes;
    }
}
