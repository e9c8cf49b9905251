package com.beltadex.ant.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import shared.client.core.ui.widget.TouchLayoutListener;

/**
 * The root of the conversation screen; it knows whether the soft keyboard is up (from the window
 * insets) and can bring it up for an editor.
 */
public class InputAwareLayout extends LinearLayout {

    public InputAwareLayout(Context context) {
        super(context);
    }

    public InputAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isKeyboardOpen() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private View panel;
    private boolean ignoreKeyboardStateChange;
    private TouchLayoutListener touchLayoutListener;

    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public boolean isKeyboardVisible() {
        return isKeyboardOpen();
    }

    /** Height of the soft keyboard, 0 while it is hidden. */
    public int getKeyboardHeight() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
        return insets == null ? 0 : insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
    }

    /** Bottom inset of the window (navigation bar) under the layout. */
    public int getViewInset() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
        return insets == null ? 0 : insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
    }

    /** Shows the panel in place of the keyboard. */
    public void showPanel(EditText editText, View panel) {
        if (this.panel != null && this.panel != panel) this.panel.setVisibility(View.GONE);
        this.panel = panel;
        hideKeyboard(editText);
        panel.setVisibility(View.VISIBLE);
    }

    public void hidePanel() {
        if (panel != null) panel.setVisibility(View.GONE);
    }

    public boolean isPanelShowing() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    public boolean isPanelVisible() {
        return isPanelShowing();
    }

    public boolean isPanelOpen() {
        return isPanelShowing();
    }

    /** The keyboard or a panel is up under the editor. */
    public boolean isShowing() {
        return isKeyboardOpen() || isPanelShowing();
    }

    /** The editor may be dragged up only while nothing is up under it. */
    public boolean canDrag() {
        return !isShowing();
    }

    public boolean getDragMode() {
        return canDrag();
    }

    public void setIgnoreKeyboardStateChange(boolean ignore) {
        this.ignoreKeyboardStateChange = ignore;
    }

    public boolean isIgnoringKeyboardStateChange() {
        return ignoreKeyboardStateChange;
    }

    /** Emits, after a layout of the tree, whether the keyboard or a panel is up, each time that changes. */
    public Flowable<Boolean> layoutChanges() {
        return Flowable.<Boolean>create(emitter -> {
            ViewTreeObserver.OnGlobalLayoutListener listener = () -> emitter.onNext(isShowing());
            getViewTreeObserver().addOnGlobalLayoutListener(listener);
            emitter.setCancellable(() -> getViewTreeObserver().removeOnGlobalLayoutListener(listener));
        }, BackpressureStrategy.LATEST).distinctUntilChanged();
    }

    public void setOnTouchLayoutListener(TouchLayoutListener touchLayoutListener) {
        this.touchLayoutListener = touchLayoutListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchLayoutListener != null && touchLayoutListener.onInterceptTouchEvent(ev)) return true;
        return super.onInterceptTouchEvent(ev);
    }

    public void onDestroy() {
        panel = null;
        touchLayoutListener = null;
    }
}
