/*
 * Takes up to six digits and, after each edit, reports whether the field now holds a full code,
 * passing the code text when it does.
 */
package com.beltadex.ant.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input for the digits of a verification code. The listener hears when the code becomes
 * complete (all {@link #CODE_LENGTH} digits typed) and when it stops being complete.
 */
public class VerificationCodeView extends AppCompatEditText {

    /** The server's codes have six digits. */
    public static final int CODE_LENGTH = 6;

    public interface OnCodeFinishListener {
        void onCodeIncomplete();

        void onCodeComplete(String code);
    }

    private OnCodeFinishListener codeFinishListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps input at CODE_LENGTH, so the check below matches only at exactly
        // six; for example, pasting eight digits into an empty field keeps the first six.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(CODE_LENGTH) });
        setSingleLine();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener, edits are not reported, and none are replayed when a listener
                // is set later.
                if (codeFinishListener == null) {
                    return;
                }
                if (s.length() == CODE_LENGTH) {
                    codeFinishListener.onCodeComplete(s.toString());
                } else {
                    // Runs after every edit that leaves fewer than six digits, not only when a
                    // complete code loses a digit.
                    codeFinishListener.onCodeIncomplete();
                }
            }
        });
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.codeFinishListener = listener;
    }

    /** The digits typed so far. */
    public String getInputTxt() {
        Editable text = getText();
        // Returns an empty string instead of null when the field has no text.
        return text == null ? "" : text.toString();
    }
}
