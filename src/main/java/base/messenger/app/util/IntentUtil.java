package base.messenger.app.util;

import android.content.Context;
import android.content.Intent;

/**
 * Intents and the apps that handle them.
 */
public class IntentUtil {

    /** True when some app on the device handles the intent. */
    public static boolean isResolvable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
