package com.beltadex.ant.broadcast;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Error reports for the server: which request failed, on which domain, with what error
 * (jobs.md J06). The log endpoint is not part of the server surface in this tree, so each report
 * is kept as one JSON line in files/report_log until it can be sent.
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
     * Throws when the report cannot be stored; the caller then tries again on the next error.
     */
    public static synchronized void report(Context context, String method, Data data) throws IOException {
        JSONObject line = new JSONObject();
        try {
            line.put("method", method);
            line.put("domain", data.domain);
            line.put("errMsg", data.errMsg);
            line.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        try (Writer writer = new FileWriter(new File(context.getFilesDir(), "report_log"), true)) {
            writer.write(line.toString() + "\n");
        }
    }
}
