/*
 * Lets an operator look up an account by number, edit its invite-code counters and clear its
 * device binding through SignalServiceAccountManager. A lookup checks the length of the typed
 * text, puts "+666" in front of it and fetches a GetUserManagerInfoResponse on the thread-pool
 * executor. On success it stores userInfo and queriedNumber and fills the info panel. The counter
 * dialogs and the unbind act on queriedNumber, which only a successful lookup sets. Each
 * successful change runs the lookup again from the current input text to refresh the panel. Every
 * network call runs in an AsyncTask that reports failure by returning null.
 */
package com.beltadex.ant.ui.setting.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.service.KeyCachingService;
import com.beltadex.ant.util.Constant;

import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.internal.push.GetUserManagerInfoResponse;

/**
 * Holds the screen's views and the result of the last successful lookup (userInfo, queriedNumber),
 * which the lookup path writes and the edit paths read.
 */
@Deprecated
public class AccountManegementActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener,SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Receives the onPreCreate and onResume callbacks below.
     */
    public final ActivityLifecycleHelper theme = new ActivityLifecycleHelper();
    public ImageView backButton;
    public RelativeLayout generateInviteLayout;
    public RelativeLayout useInviteLayout;
    public RelativeLayout deleteBindLayout;
    /**
     * Points at the field of the dialog inflated most recently by showInviteDialog;
     * handleDialogConfirm reads from it.
     */
    public EditText dialogNumberEdit;
    public EditText numberEdit;
    public Button queryButton;
    public LinearLayout infoLayout;
    public TextView numberView;
    public TextView inviteGenerateCountView;
    public TextView inviteUseCountView;
    /**
     * Created in onCreate and shared by all four background tasks in this class.
     */
    public SignalServiceAccountManager accountManager;
    /**
     * Written on the background thread by a successful lookup; unbindDevice sends its device
     * binding back to the server.
     */
    public GetUserManagerInfoResponse userInfo;
    /**
     * Digits of the last successful lookup without the "+666" prefix; it is set only after
     * getUserManagerInfo returns, so a failed lookup keeps the previous value.
     */
    private String queriedNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null; initListeners then depends on the fields that initViews filled.
        setContentView(R.layout.activity_account_manegement);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initViews();
        initListeners();
        accountManager=AccountManagerFactory.create(this);
    }

    @Override
    public void onPreCreate() {
        theme.onPreCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        theme.onResume(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A theme change only rebuilds the activity; a language change also sends the
        // locale-change action to KeyCachingService. Other keys are ignored.
        if (key.equals("pref_theme")) {
            recreate();
        } else if (key.equals("pref_language")) {
            recreate();
            Intent assemble = new Intent(this, KeyCachingService.class);
            assemble.setAction("com.beltadex.ant.service.action.LOCALE_CHANGE_EVENT");
            startService(assemble);
        }
    }

    @TargetApi(16)
    public final void initViews() {
        backButton = (ImageView) findViewById(R.id.left_btn);
        numberEdit=(EditText) findViewById(R.id.account_number);
        queryButton = (Button) findViewById(R.id.query_btn);
        infoLayout=(LinearLayout)findViewById(R.id.info_layout);
        numberView=(TextView)findViewById(R.id.number);
        generateInviteLayout=(RelativeLayout) findViewById(R.id.invite_code_generate);
        inviteGenerateCountView=(TextView)findViewById(R.id.invite_generate_count);
        useInviteLayout=(RelativeLayout)findViewById(R.id.invite_code_use);
        inviteUseCountView=(TextView)findViewById(R.id.invite_used_count);
        deleteBindLayout=(RelativeLayout)findViewById(R.id.delete_device_bind);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initListeners() {
        backButton.setOnClickListener(this);
        useInviteLayout.setOnClickListener(this);
        deleteBindLayout.setOnClickListener(this);
        generateInviteLayout.setOnClickListener(this);
        // Clears the input when the right-hand drawable is tapped
        numberEdit.setOnTouchListener((v, event) -> {
            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
            // drawable; without one the listener does nothing.
            Drawable drawableRight = numberEdit.getCompoundDrawables()[2];
            if (drawableRight == null) {
                return false;
            }
            // Acting only on ACTION_UP clears the text once per tap, not on every down or move
            // event.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }

            // The hit area is the drawable's width just inside the right padding. With a width of
            // 400, right padding of 16 and a 48-wide icon, a tap at an x above 336 clears the
            // text.
            if (event.getX() > numberEdit.getWidth() - numberEdit.getPaddingRight() - drawableRight.getIntrinsicWidth()) {
                numberEdit.setText("");
            }
            // Returning false in every case lets the EditText still handle the touch itself.
            return false;
        });


    }

    @SuppressLint("StaticFieldLeak")
    public final void queryUserInfo(String number){
        new AsyncTask<Void, Void, Pair<Integer, GetUserManagerInfoResponse>>() {
            @Override
            public @Nullable
            Pair<Integer, GetUserManagerInfoResponse> doInBackground(Void... voids) {
                try {
                    // userInfo is assigned before queriedNumber, and if the call throws neither
                    // field changes.
                    userInfo=accountManager.getUserManagerInfo("+666"+number);
                    queriedNumber=number;
                    return new Pair<>(1, userInfo);
                } catch (Exception e) {
                }

                // Every exception ends here, so all kinds of failure reach onPostExecute as the
                // same null.
                return null;
            }

            @Override
            public void onPostExecute(@Nullable Pair<Integer, GetUserManagerInfoResponse> pair) {
                // A null pair or a null response hides the panel and shows the failure toast;
                // otherwise the panel shows the formatted number and both counters.
                if (pair != null&&pair.second!=null) {
                    infoLayout.setVisibility(View.VISIBLE);
                    numberView.setText(Constant.formatNumber(pair.second.getNumber()));
                    inviteGenerateCountView.setText(pair.second.getInviteCodeGenerateCount());
                    inviteUseCountView.setText(pair.second.getInviteCodeUseCount());
                    // The unbind row appears only when the account has a non-empty device binding,
                    // because unbindDevice sends that binding back.
                    if(TextUtils.isEmpty(pair.second.getDeviceBind())){
                        deleteBindLayout.setVisibility(View.GONE);
                    }else{
                        deleteBindLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    infoLayout.setVisibility(View.GONE);
                    ToastUtil.showToast(AccountManegementActivity.this,getString(R.string.fail));
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void queryNumberFromInput(){
        String number = numberEdit.getText().toString().trim();
        // Only the trimmed length is checked. "12" or a 21-character string is rejected, while any
        // 3 to 20 characters, digits or not, go on to the lookup.
        if(number.length()<3||number.length()>20){
            ToastUtil.showToast(this,getString(R.string.fragment_register_input_phone));
            return;
        }
        queryUserInfo(number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_btn:
                finish();
                break;
            case R.id.invite_code_generate:
                // Action 0 edits the generated count. Any other value edits the used count,
                // because showInviteDialog and handleDialogConfirm both branch on action == 0.
                showInviteDialog(0);
                break;
            case R.id.invite_code_use:
                showInviteDialog(1);
                break;
            case R.id.delete_device_bind:
                showDeleteBindDialog();
                break;
        }

    }

    @SuppressLint("StaticFieldLeak")
    public final void unbindDevice(){
        // The number is built on the UI thread when the method is called, before the task starts.
        final String targetNumber = "+666" + queriedNumber;
        new AsyncTask<Void, Void, Pair<Integer, GetUserManagerInfoResponse>>() {
            @Override
            public @Nullable
            Pair<Integer, GetUserManagerInfoResponse> doInBackground(Void... voids) {
                try {
                    // The account number is the last successfully queried one, so it matches the
                    // binding sent with it.
                    accountManager.setDeviceBind(targetNumber,userInfo.getDeviceBind(),1);
                    return new Pair<>(1, null);

                } catch (Exception e) {
                }

                return null;
            }

            @Override
            public void onPostExecute(@Nullable Pair<Integer, GetUserManagerInfoResponse> pair) {
                if (pair != null) {
                    // On success the panel is refreshed by a new lookup of whatever the input
                    // field holds now, which also decides again whether the unbind row is shown.
                    queryUserInfo(numberEdit.getText().toString().trim());
                    ToastUtil.showToast(AccountManegementActivity.this,R.string.unbind_success);
                }else{
                    ToastUtil.showToast(AccountManegementActivity.this,R.string.unbind_failure);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void showDeleteBindDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(R.string.unbind_account_tip);
        // Confirming starts the unbind; Cancel has no listener and only closes the dialog.
        ad.setPositiveButton(R.string.dialog_ok, this::onUnbindConfirmed);
        ad.setNegativeButton(android.R.string.cancel, null);
        ad.show();
    }
    private void onUnbindConfirmed(DialogInterface d, int which) {
        // The task runs apart from the dialog, so dismissing the dialog right after starting the
        // task does not stop it.
        unbindDevice();
        d.dismiss();
    }

    public final void showInviteDialog(int action){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);

        if(action==0){
            builder.setTitle(R.string.edit_invite_code_generate_count);
        }else{
            builder.setTitle(R.string.edit_invite_code_used_count);
        }


        // The view is inflated anew with no parent each time, so every dialog gets its own input
        // field and dialogNumberEdit is moved to it.
        View view= LayoutInflater.from(this).inflate(R.layout.dialog_input_view,null);
        dialogNumberEdit =(EditText) view.findViewById(R.id.phone_number);

        builder.setView(view);
        // The lambda captures action so that the confirm handler knows which counter to change.
        builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> onInviteDialogClick(action, dialog, which));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
    private void onInviteDialogClick(int action, DialogInterface dialog, int which) {
        dialog.dismiss();
       handleDialogConfirm(action);
    }

    /**
     * parseInt rejects empty text, non-digits and values beyond int range such as "2147483648",
     * which all lead to number_illegal_tip. Negative values like "-5" pass through. The target
     * account is the last successfully queried number with "+666" in front.
     */
    public final void handleDialogConfirm(int action) {
        String numberStr = dialogNumberEdit.getText().toString().trim();
        LogUtil.debug("AccountManegementActivity" , "handleDialogSure numberStr:"+numberStr);
        try{
            int number=Integer.parseInt(numberStr);
            if(action==0){
                // Both branches target the stored queriedNumber, not the text currently in
                // numberEdit.
                updateInviteCodeCount("+666"+queriedNumber,number);
            }else{
                updateInviteCodeUsedCount("+666"+queriedNumber,number);
            }
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.showToast(this,R.string.number_illegal_tip);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateInviteCodeCount(String number, int count){
        new AsyncTask<Void, Void, Pair<Integer, GetUserManagerInfoResponse>>() {
            @Override
            public @Nullable
            Pair<Integer, GetUserManagerInfoResponse> doInBackground(Void... voids) {
                try {
                        // Any failure returns null, which onPostExecute reports with the
                        // limit-reached message whatever the cause.
                        accountManager.setInviteCodeCount(number,count);
                    return new Pair<>(1, null);
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            public void onPostExecute(@Nullable Pair<Integer, GetUserManagerInfoResponse> r) {
                if (r != null) {
                    // A new lookup from the current input shows the updated counter.
                    queryUserInfo(numberEdit.getText().toString().trim());
                } else {
                    ToastUtil.showToast(AccountManegementActivity.this, getString(R.string.input_code_limit_reached_reponse));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateInviteCodeUsedCount(String number,int count){
        new AsyncTask<Void, Void, Pair<Integer, GetUserManagerInfoResponse>>() {
            @Override
            public @Nullable
            Pair<Integer, GetUserManagerInfoResponse> doInBackground(Void... voids) {
                try {
                    // Failure handling matches updateInviteCodeCount: any exception becomes null
                    // and shows the limit-reached message.
                    accountManager.setInviteCodeUsedCount(number,count);
                    return new Pair<>(1, null);
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            public void onPostExecute(@Nullable Pair<Integer, GetUserManagerInfoResponse> r) {
                if (r != null) {
                    queryUserInfo(numberEdit.getText().toString().trim());
                } else {
                    ToastUtil.showToast(AccountManegementActivity.this, getString(R.string.input_code_limit_reached_reponse));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Has the View-argument signature that an android:onClick attribute in a layout calls; it
     * forwards to the input check.
     */
    public void onQueryBtnClick(View view) {
        queryNumberFromInput();
    }


}
