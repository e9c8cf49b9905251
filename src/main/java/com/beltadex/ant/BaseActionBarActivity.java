package com.beltadex.ant;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.FinishActivityManager;

/**
 * Base of every screen of the app: shown in the language chosen in the settings, known to
 * {@link FinishActivityManager} while open, and slid out to the right when it closes unless
 * {@link #animOut()} says otherwise.
 */
public class BaseActionBarActivity extends AppCompatActivity {

    protected final ActivityLifecycleHelper dynamicLanguage = new ActivityLifecycleHelper();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        dynamicLanguage.onCreate(this);
        super.onCreate(savedInstanceState);
        FinishActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dynamicLanguage.onResume(this);
    }

    @Override
    protected void onDestroy() {
        FinishActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (animOut()) {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    /**
     * Whether closing the screen slides it out. Screens that close together with the whole
     * flow (e.g. when the home screen takes over) return false.
     */
    public boolean animOut() {
        return true;
    }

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
