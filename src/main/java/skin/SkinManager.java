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
}
