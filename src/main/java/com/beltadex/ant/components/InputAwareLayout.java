package com.beltadex.ant.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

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
}
