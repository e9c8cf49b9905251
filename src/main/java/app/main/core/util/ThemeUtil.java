package app.main.core.util;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import com.beltadex.ant.R;

/** Colours that the current theme sets through an attribute. */
public class ThemeUtil {

    /**
     * The colour the theme gives the attribute; a theme that doesn't set it gets the app's
     * secondary text colour.
     */
    public static int getThemedColor(Context context, int attr) {
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, ContextCompat.getColor(context, R.color.text_secondary_color));
        } finally {
            array.recycle();
        }
    }
}
