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
        mDisposable.dispose();
        FinishActivityManager.getInstance().removeActivity(this);
        ApplicationContext.getInstance().unregisterActivity(this);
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

    /** The screen's requests, dropped when it is destroyed. */
    protected final io.reactivex.disposables.CompositeDisposable mDisposable = new io.reactivex.disposables.CompositeDisposable();

    /** Whether the screen is the one in front (resumed). */
    protected boolean inFront;

    /** Regions where a swipe from the edge doesn't close the screen (e.g. a sticker panel). */
    private final java.util.List<shared.client.core.ui.touch.TouchRegion> slideBackDisabledRegions = new java.util.ArrayList<>();

    @Override
    protected void onPostResume() {
        super.onPostResume();
        inFront = true;
    }

    @Override
    protected void onPause() {
        inFront = false;
        super.onPause();
    }

    public void addDisableRect(shared.client.core.ui.touch.TouchRegion region) {
        if (!slideBackDisabledRegions.contains(region)) slideBackDisabledRegions.add(region);
    }

    public void removeDisableRect(shared.client.core.ui.touch.TouchRegion region) {
        slideBackDisabledRegions.remove(region);
    }

    /** The screen was swiped away from its edge: it closes. */
    public void onSlideBack() {
        finish();
    }
}
