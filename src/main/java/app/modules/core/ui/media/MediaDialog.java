package app.modules.core.ui.media;

import android.content.Context;

/**
 * The progress dialog shown while picked media are prepared and sent; the progress is a fraction
 * from 0 to 1.
 */
@SuppressWarnings("deprecation")
public class MediaDialog extends android.app.ProgressDialog {

    public MediaDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(100);
    }

    public void setProgress(float fraction) {
        setProgress(Math.round(Math.max(0f, Math.min(1f, fraction)) * 100));
    }
}
