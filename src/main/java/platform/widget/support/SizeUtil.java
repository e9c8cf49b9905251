package platform.widget.support;

import android.content.Context;

/**
 * dp to pixels for the waveform views (a Kotlin object, hence INSTANCE).
 */
public final class SizeUtil {

    public static final SizeUtil INSTANCE = new SizeUtil();

    private SizeUtil() {
    }

    public float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
