package com.beltadex.ant;

import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.FinishActivityManager;

import lib.app.main.ui.home.helper.DynamicThemeHandler;

/**
 * Base of every screen of the app: shown in the language chosen in the settings, known to
 * {@link FinishActivityManager} while open, and slid out to the right when it closes unless
 * {@link #animOut()} says otherwise.
 */
public class BaseActionBarActivity extends AppCompatActivity {

    protected final ActivityLifecycleHelper dynamicLanguage = new ActivityLifecycleHelper();

    private DynamicThemeHandler dynamicThemeHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        dynamicLanguage.onCreate(this);
        super.onCreate(savedInstanceState);
        FinishActivityManager.getInstance().addActivity(this);
        if (animIn()) {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
        if (android.os.Build.VERSION.SDK_INT >= 28 && !drawNavigationBarDivider()) {
            getWindow().setNavigationBarDividerColor(android.graphics.Color.TRANSPARENT);
        }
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
    /** The window's content frame, above the screen's own layout: panels are laid over the screen here. */
    public FrameLayout getContentRootLayout() {
        return findViewById(android.R.id.content);
    }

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

    /** Whether opening the screen slides it in from the right. */
    public boolean animIn() {
        return true;
    }

    /** Whether a line separates the navigation bar from the screen. */
    public boolean drawNavigationBarDivider() {
        return true;
    }

    /**
     * Whether the screen may be closed by a swipe from its edge. Screens that must not be
     * swiped away return false.
     */
    public boolean supportSlideBack() {
        return true;
    }

    /** The screen's language helper: the locale the screen is shown in. */
    public ActivityLifecycleHelper getDynamicLanguage() {
        return dynamicLanguage;
    }

    /** The screen's inflater for later views and the observer that re-applies the theme. */
    public DynamicThemeHandler getDynamicThemeHandler() {
        if (dynamicThemeHandler == null) {
            dynamicThemeHandler = new DynamicThemeHandler(this);
        }
        return dynamicThemeHandler;
    }

    /** The colour behind the screen's views. */
    public void setWindowBackground(int color) {
        getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(color));
    }

    /** An empty content view: the screen lays its own pages over {@link #getContentRootLayout()}. */
    public void setFrameContentView() {
        setContentView(new FrameLayout(this));
    }
}
