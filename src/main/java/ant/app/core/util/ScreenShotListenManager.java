/*
 * Registers a content observer on the device's external images. Each changed picture whose display
 * name contains "screenshot", in any case, has its file path passed to the listener. startListen
 * and stopListen pair up around one observer, and changes are reported only while a listener is
 * set.
 */
package ant.app.core.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the pictures the device stores and reports the ones that look like screenshots (their
 * file name says so).
 */
public class ScreenShotListenManager {

    /** Told of each screenshot taken while listening. */
    public interface OnScreenShotListener {
        void onScreenshot(String path);
    }

    private final Context context;
    private OnScreenShotListener listener;
    private ContentObserver observer;

    private ScreenShotListenManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ScreenShotListenManager getInstance(Context context) {
        // Each call builds a new manager, so stopListen works only on the instance that started
        // listening.
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    public void startListen() {
        if (observer != null) return;
        // The main looper's handler makes onChange, and so the listener, run on the main thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkScreenshot(uri);
            }
        };
        // Passing true also reports changes to each image's own URI under the collection, which is
        // the URI checkScreenshot queries.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListen() {
        if (observer == null) return;
        context.getContentResolver().unregisterContentObserver(observer);
        observer = null;
    }

    private void checkScreenshot(Uri uri) {
        if (uri == null || listener == null) return;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                // Locale.ROOT keeps the lower-casing the same whatever the device language is.
                if (name != null && name.toLowerCase(java.util.Locale.ROOT).contains("screenshot")) {
                    listener.onScreenshot(cursor.getString(1));
                }
            }
        } catch (RuntimeException e) {
            // a picture we may not read is not ours to report
        }
    }
}
