package app.core.base.http;

import android.net.Uri;

import lib.im.base.AppLogger;

/**
 * The app's side of the server clients' HTTP: a request that could not reach its server is
 * reported (method, the domain it went to, the error) through AppLogger's error reporting.
 */
public class HttpClientFactory {

    public void onRequestFailed(String method, String url, String error) {
        String domain = Uri.parse(url).getHost();
        AppLogger.reportError(method, domain == null ? url : domain, error);
    }
}
