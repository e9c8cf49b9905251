/*
 * Creates a new account on the server from a typed number and shows the resulting number and
 * verification code. A button handler checks the trimmed input length and calls createUser.
 * createUser puts "+666" in front of the number and calls SignalServiceAccountManager.createUser
 * on the thread-pool executor. The result returns to the UI thread in onPostExecute. A touch
 * listener clears the input when its right-hand drawable is tapped, as on the account-management
 * screen.
 */
package com.beltadex.ant.ui.setting.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.service.KeyCachingService;
import com.beltadex.ant.util.Constant;

import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.internal.push.CreateUserResponse;

@Deprecated
public class CreateAccountActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener,SharedPreferences.OnSharedPreferenceChangeListener {

    public ImageView backButton;
    public EditText numberEdit;
    public TextView numberView;
    /**
     * Created in onCreate after the views are bound; createUser is its only user here.
     */
    public SignalServiceAccountManager accountManager;
    public TextView verificationCodeView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        // setContentView must come before initViews so that the findViewById calls find the
        // layout's views.
        setContentView(R.layout.activity_create_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initViews();
        initListeners();
        accountManager=AccountManagerFactory.create(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("pref_theme")) {
            recreate();
        } else if (key.equals("pref_language")) {
            recreate();
            Intent assemble = new Intent(this, KeyCachingService.class);
            assemble.setAction("com.beltadex.ant.service.action.LOCALE_CHANGE_EVENT");
            startService(assemble);
        }
    }

    public final void initViews() {
        backButton = (ImageView) findViewById(R.id.left_btn);
        numberEdit=(EditText) findViewById(R.id.account_number);
        numberView=(TextView)findViewById(R.id.created_number);
        verificationCodeView=(TextView)findViewById(R.id.verification_code);

    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initListeners() {
        backButton.setOnClickListener(this);

        // Clears the input when the right-hand drawable is tapped
        numberEdit.setOnTouchListener((v, event) -> {
            // Index 2 of getCompoundDrawables is the right drawable; a tap counts only on
            // ACTION_UP and only when x passes width minus right padding minus icon width (400 −
            // 16 − 48 = 336 in a worked case). Returning false lets the EditText handle the touch
            // as well.
            Drawable drawableRight = numberEdit.getCompoundDrawables()[2];
            if (drawableRight == null) {
                return false;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }

            if (event.getX() > numberEdit.getWidth() - numberEdit.getPaddingRight() - drawableRight.getIntrinsicWidth()) {
                numberEdit.setText("");
            }
            return false;
        });


    }

    @SuppressLint("StaticFieldLeak")
    public final void createUser(String number){
        new AsyncTask<Void, Void, Pair<Integer, CreateUserResponse>>() {
            @Override
            public @Nullable
            Pair<Integer, CreateUserResponse> doInBackground(Void... voids) {
                try {
                    // Any exception, network or server, returns null, which onPostExecute turns
                    // into the create-failure toast.
                    CreateUserResponse response=accountManager.createUser("+666"+number);
                    return new Pair<>(1, response);
                }catch (Exception e){
                    return null;
                }

            }

            @Override
            public void onPostExecute(@Nullable Pair<Integer, CreateUserResponse > r) {
                // A null pair or a null response both count as failure. On success the input is
                // cleared, so a second tap of the button fails the length check until a new number
                // is typed.
                if (r != null&&r.second!=null) {
                    numberEdit.setText("");
                    numberView.setText(Constant.formatNumber(r.second.getNumber()));
                    verificationCodeView.setText(r.second.getVerificationCode());
                    // Both result rows are looked up from the layout here rather than kept in
                    // fields, and they are shown only after a successful creation.
                    findViewById(R.id.number_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.verification_code_layout).setVisibility(View.VISIBLE);
                }else{
                    ToastUtil.showToast(CreateAccountActivity.this,getString(R.string.create_account_failure));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
        }
    }

    public void onCreateBtnClick(View v) {
        String number = numberEdit.getText().toString().trim();
        // Only length is checked: fewer than 3 or more than 20 trimmed characters show the input
        // prompt, and anything in between is sent as is.
        if(number.length()<3||number.length()>20){
            ToastUtil.showToast(this,getString(R.string.fragment_register_input_phone));
            return;
        }
        createUser(number);
    }
}
