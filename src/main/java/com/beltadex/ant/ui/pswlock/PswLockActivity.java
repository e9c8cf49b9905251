/*
 * Builds a numeric password prompt in code, with a hint, a dot row and an input field. Once as
 * many digits are typed as the dot view holds, it compares them with ActivityTimeTracker's lock
 * password. A match clears the lock flag and closes the screen. A mismatch empties the field,
 * which runs the same text callback again and resets the dots.
 */
package com.beltadex.ant.ui.pswlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.BaseActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.PswDotsView;

import app.core.main.ui.lock.ActivityTimeTracker;

/**
 * The lock screen: the app-lock password unlocks the app. A dot fills per digit typed; a wrong
 * password clears the entry. Back leaves the app instead of passing the lock.
 */
public class PswLockActivity extends BaseActionBarActivity {

    /**
     * Supplies the required digit count through getDotNum and shows how many digits have been
     * entered.
     */
    private PswDotsView dotsView;
    private EditText    input;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PswLockActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView hintView = new TextView(this);
        hintView.setText(R.string.psw_lock_enter_password);
        hintView.setGravity(Gravity.CENTER);
        layout.addView(hintView);

        dotsView = new PswDotsView(this);
        layout.addView(dotsView);

        input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Caps the text at the dot count, so onInput never sees more digits than dots; longer
        // pasted text is cut to that length.
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(dotsView.getDotNum())});
        input.setGravity(Gravity.CENTER);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInput(s.toString());
            }
        });
        layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * Nothing is compared until the entry is full: with 4 dots, "12" fills two dots and returns,
     * while "1234" is checked.
     */
    private void onInput(String entered) {
        dotsView.updateDots(entered.length());
        if (entered.length() < dotsView.getDotNum()) {
            return;
        }
        if (entered.equals(ActivityTimeTracker.getLockPassword())) {
            // The lock is cleared before finishing, so whatever reads ActivityTimeTracker after
            // this screen closes sees the app unlocked.
            ActivityTimeTracker.setLocked(false);
            finish();
        } else {
            // Triggers afterTextChanged with an empty string, which redraws the dots at zero.
            input.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background without finishing, so the lock screen and the
        // locked flag are still in place when the app returns.
        moveTaskToBack(true);
    }
}
