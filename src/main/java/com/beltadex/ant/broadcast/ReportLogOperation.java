package com.beltadex.ant.broadcast;

import android.content.Context;

import com.beltadex.ant.push.SignalServiceNetworkAccess;
import com.beltadex.ant.util.PreferenceUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.internal.util.StaticCredentialsProvider;

import java.io.IOException;

/**
 * Error reports for the server: which request failed, on which domain, with what error.
 * Each report goes to the server the app uses now.
 */
public class ReportLogOperation {

    public static class Data {
        private String domain;
        private String errMsg;

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }
    }

    /**
     * Throws when the report could not be sent; the caller then tries again on the next error. A
     * report that fails is not itself reported (the request goes without the app's HTTP listener).
     */
    public static void report(Context context, String method, Data data) throws IOException {
        new SignalServiceAccountManager(new SignalServiceNetworkAccess(context).getConfiguration(context),
                                        new StaticCredentialsProvider(PreferenceUtil.getLocalNumber(context), null, null),
                                        "OWA", null)
                .reportLog(method, data.domain, data.errMsg);
    }
}
