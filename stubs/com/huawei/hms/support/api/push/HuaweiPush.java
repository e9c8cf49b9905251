// Stand-in for Huawei's push SDK (not served): declared for the code that names it; members come with their callers.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {

    public static final Api PUSH_API = new Api("HuaweiPush.API");

    /**
     * Push calls over a HuaweiApiClient. Without HMS the client is never connected: a token request
     * answers with no token, and pass-through messages cannot be switched on.
     */
    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult(null));
        }

        public static void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
        }
    }
}
