package skin;

import android.content.Context;

import ui.kit.base.res.layout.InflaterProvider;

/**
 * The inflater of a themed context for views that inflate their own layout.
 */
public class SkinManager {

    public static InflaterProvider with(Context context) {
        return InflaterProvider.from(context);
    }

    /** Gives the screen's status bar the title bar's colour of the current theme. */
    public static void apply(android.app.Activity activity) {
        activity.getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity, com.beltadex.ant.R.color.bar_background));
    }
}
