package com.beltadex.ant.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Click guard for buttons that start long work, screen measures for views that size themselves
 * in code, and the soft keyboard.
 */
public class DensityUtil2 {

    private static final long MIN_CLICK_INTERVAL_MS = 500;

    private static long lastClickTime = -1;

    /**
     * True when this click comes less than half a second after the last accepted one; such a
     * click should be dropped. Only accepted clicks restart the interval.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** dp in pixels of the device's screen. */
    public static int dp2px(float dp) {
        return Math.round(dp * density());
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * density());
    }

    /** The height of the system status bar in pixels, 0 when the system has none. */
    public static int getStatusBarHeight() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? system.getDimensionPixelSize(id) : 0;
    }

    /**
     * Gives the view's resources the screen's own density, so sizes from its dimension resources
     * match the sizes this class computes.
     */
    public static void applyTo(View view) {
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        metrics.density = screen.density;
        metrics.scaledDensity = screen.scaledDensity;
        metrics.densityDpi = screen.densityDpi;
    }

    /** Detaches the view from its parent, if it has one. */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Whether the soft keyboard is shown in the view's window. */
    public static boolean isSoftInputShown(View view) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    /** Focuses the field and shows the soft keyboard for it. */
    public static void showSoftInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = inputMethodManager(editText);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Shows the soft keyboard for the field when it is hidden, hides it when it is shown. */
    public static void toggleSoftInput(EditText editText) {
        if (isSoftInputShown(editText)) {
            InputMethodManager imm = inputMethodManager(editText);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        } else {
            showSoftInput(editText);
        }
    }

    private static InputMethodManager inputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /** Hides the soft keyboard shown for the view's window. */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = inputMethodManager(view);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
