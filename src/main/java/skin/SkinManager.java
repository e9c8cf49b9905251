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

    /** The name a new group without an avatar of its own is drawn from. */
    public static String getDefaultGroupName(Context context) {
        return context.getString(com.beltadex.ant.R.string.default_group_name);
    }

    /** A list's row was tapped (listeners override this). */
    public void onItemClick(com.beltadex.ant.recipients.Recipient recipient) {
    }

    /** A list's row was pressed long (listeners override this). */
    public void onItemLongClick(com.beltadex.ant.recipients.Recipient recipient) {
    }

    /** Gives the screen's status bar the title bar's colour of the current theme. */
    public static void apply(android.app.Activity activity) {
        activity.getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity, com.beltadex.ant.R.color.bar_background));
    }
}
