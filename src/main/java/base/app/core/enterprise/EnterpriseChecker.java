package base.app.core.enterprise;

import android.content.Context;

/**
 * Asks the licence server whether an enterprise app id may use this server. The licence server
 * can't be had: this stand-in always refuses, with the code for a disabled account (892).
 */
public class EnterpriseChecker {

    public static final int ACCOUNT_DISABLED = 892;

    public static int check(Context context, String appId) {
        return ACCOUNT_DISABLED;
    }
}
