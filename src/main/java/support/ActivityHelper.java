package support;

import android.app.Activity;
import android.view.WindowManager;

/** Window set-up shared by the full-screen screens. */
public class ActivityHelper {

    /** Shows the screen full-screen (no status bar). */
    public static void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
