package lib.app.main.ui.dialog.confirm;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own version, as the package manager reports it.
 */
public class AppVersionHelper {

    /** The version name of the installed app; "" when it can't be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
