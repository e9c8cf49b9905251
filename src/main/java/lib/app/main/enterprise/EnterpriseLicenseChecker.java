package lib.app.main.enterprise;

import android.content.Context;

import base.app.core.enterprise.EnterpriseChecker;

/**
 * Checks an enterprise app id with the licence server. The licence server can't be had: its
 * stand-in (EnterpriseChecker) always refuses.
 */
public class EnterpriseLicenseChecker {

    /** The licence server's answer code (892 = not an enterprise edition / account disabled). */
    public static int check(Context context, String appId) {
        return EnterpriseChecker.check(context, appId);
    }
}
