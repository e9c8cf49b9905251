package com.beltadex.ant;

import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

/**
 * Base of every screen of the app.
 */
public class BaseActionBarActivity extends AppCompatActivity {

    /**
     * Colours the status bar. A light bar gets dark icons so they stay readable; 0 leaves the
     * bar transparent.
     */
    public void setStatusBarState(boolean lightStatusBar, int color) {
        Window window = getWindow();
        window.setStatusBarColor(color);
        WindowCompat.getInsetsController(window, window.getDecorView())
                .setAppearanceLightStatusBars(lightStatusBar);
    }

    /**
     * Whether the screen may be closed by a swipe from its edge. Screens that must not be
     * swiped away return false.
     */
    public boolean supportSlideBack() {
        return true;
    }
}
