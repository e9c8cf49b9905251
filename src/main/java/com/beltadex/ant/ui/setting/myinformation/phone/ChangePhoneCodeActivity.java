/*
 * Runs the second step of changing the account phone number. As soon as the screen opens, an SMS
 * code is sent to the new number, and the user may resend it. The entered code is then submitted
 * to change the number on the server. launchWithData supplies the new and old numbers and codes as
 * intent extras. The submit button is enabled only while the code input view reports a complete
 * code, and that code is stored in verifyCode for onClick. On success the new number, code and
 * name are saved, the success screen opens with the old number, and this screen and two earlier
 * screens close.
 */
package com.beltadex.ant.ui.setting.myinformation.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.SendVertifyCodeView;
import com.beltadex.ant.util.FinishActivityManager;
import com.beltadex.ant.widget.VerificationCodeView;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.DensityUtil2;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.SendCodeLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;

public class ChangePhoneCodeActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    private TextView phoneNumberView;
    private TextView submitButton;
    private VerificationCodeView codeInputView;
    private SendVertifyCodeView sendCodeView;
    private Context context;

    private String phoneNumber;
    private String countryName;
    private String countryCode;
    private String verifyCode;
    private String oldPhoneNumber;
    private String oldCountryCode;
    private SignalServiceAccountManager accountManager;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the resend countdown so its timer does not outlive the screen.
        sendCodeView.stopCountDown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_change_phone_code);
        // Set before initData, because sendVerifyCode shows a dialog and toasts with it. initViews
        // must also run first, because initData writes to phoneNumberView.
        context = this;
        initViews();
        initData();
    }

    private void initData() {
        accountManager = AccountManagerFactory.createManager(this);
        phoneNumber = getIntent().getStringExtra("phone_number");
        countryCode =getIntent().getStringExtra("country_code");
        oldPhoneNumber = getIntent().getStringExtra("old_phonenum");
        countryName = getIntent().getStringExtra("country_name");
        oldCountryCode = getIntent().getStringExtra("old_country_code");
        if (!TextUtils.isEmpty(phoneNumber)){
            String displayNumber = phoneNumber;
            // Same display format as the success screen: code, a space, then the digits with the
            // code removed.
            if (phoneNumber.contains(countryCode)){
                displayNumber = countryCode + " " + phoneNumber.replace(countryCode,"");
            }

            phoneNumberView.setText(displayNumber);
        }

        // A code is requested automatically every time the activity is created.
        sendVerifyCode();

    }

    private void initViews() {
        sendCodeView = findViewById(R.id.change_phone_sendcode);
        codeInputView = findViewById(R.id.verification_code_view);
        phoneNumberView = findViewById(R.id.text_phone_number);
        submitButton = findViewById(R.id.button_next);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        sendCodeView.reset();
        // The countdown starts before any send result is known. A successful send starts it again.
        sendCodeView.startCountDown();

        sendCodeView.setOnSendClickListener(() -> resendCode());
        codeInputView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeIncomplete() {
                submitButton.setEnabled(false);
            }

            @Override
            public void onCodeComplete(String verifyCode) {
                // Kept on the activity so onClick can submit it later.
                ChangePhoneCodeActivity.this.verifyCode = verifyCode;
                submitButton.setEnabled(true);
            }
        });
    }

    private void resendCode(){
        if (DensityUtil2.isFastDoubleClick()){
            return;
        }
        sendVerifyCode();

    }

    /**
     * Result codes: 1 means sent; 2 is a generic failure; 3 is rate limited; 4 is the send limit;
     * 5 is a timeout; 6 is a service error with a message; 7 means the number is taken. Only the
     * success path restarts the countdown.
     */
    @SuppressLint("StaticFieldLeak")
    private void sendVerifyCode() {
        ProgressDialogUtil.show(context);
        AsyncTask<Void,Void,Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            private String errorMessage = "";
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    accountManager.sendNumberOrEmailCode(new VerificationCodeAttributes("sms",
                            phoneNumber,countryCode, 3));
                } catch (ServiceErrorException e) {//网络数据错误
                    errorMessage = String.format(getString(R.string.ScServiceErrorException),e.getMessage());
                    return 6;
                } catch (TimeOutException e) {
                    return 5;
                }catch( SendCodeLimitException e){
                    return 4;
                }catch(RateLimitException e){
                    return 3;
                } catch (NonSuccessfulResponseCodeException e) {
                    // A non-success response whose message is exactly "890" is shown as the number
                    // being registered by another user. Any other response gives 2.
                    if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().equals("890")) {
                        return 7;
                    }
                    return 2;
                }catch (Exception e){
                    e.printStackTrace();
                    return 2;
                }
                return 1;
            }


            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ProgressDialogUtil.dismiss();
                if (integer == 2) {
                    ToastUtil.showToast(context, R.string.tip_phone_network_error);
                } else if (integer == 3) {
                    ToastUtil.showToast(context, R.string.verity_request_witch_limite);
                } else if (integer == 4) {
                    ToastUtil.showToast(context, R.string.verity_limite_tip);
                } else if (integer == 5) {
                    ToastUtil.showToast(context, R.string.tip_phone_network_slow);
                }else if (integer == 6) {
                    ToastUtil.showToast(context, errorMessage);
                }else if (integer == 7){
                    ToastUtil.showToast(context,R.string.another_user_registered_phone_number_toast);
                } else {
                    ToastUtil.showToast(context, R.string.send_code_suceess);
                    getSendCodeView().startCountDown();
                }
            }

        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_next:
                if (DensityUtil2.isFastDoubleClick()){
                    return;
                }
                if (!TextUtils.isEmpty(verifyCode)) {
                    submitPhoneChange(verifyCode);
                }
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void submitPhoneChange(final String verifyCode) {
        ProgressDialogUtil.show(context);
        AsyncTask<Void,Void,Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    accountManager.changePhoneNumber(phoneNumber,countryCode,verifyCode);
                } catch (RateLimitException e) {
                    return 3;
                } catch (AuthorizationFailedException e){
                    return 1;
                } catch (IOException e){
                    e.printStackTrace();
                    return 2;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                ProgressDialogUtil.dismiss();
                switch (integer){
                    case 0:
                        // Local preferences change only after the server accepted the new number.
                        PreferenceUtil.setMobile(context,phoneNumber);
                        PreferenceUtil.setCountryCode(context,countryCode);
                        PreferenceUtil.setCountryName(context,countryName);

                        ChangePhoneSuccessActivity.start(context,
                                oldPhoneNumber,oldCountryCode);
                        finish();
                        // Also closes the earlier screens of the change flow, so going back does
                        // not return into it.
                        FinishActivityManager.getInstance().finishActivity(ChangePhoneNumActivity.class);
                        FinishActivityManager.getInstance().finishActivity(ChangePhoneRemindActivity.class);
                        break;
                    case 1:
                        ToastUtil.showToast(context,R.string.changephone_layout_error_verifycode);
                        break;
                    case 2:
                        ToastUtil.showToast(context,R.string.send_code_failed);
                        break;
                    case 3:
                        ToastUtil.showToast(context,R.string.verity_request_witch_limite);
                        break;
                }
            }

        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Parameter order pairs old and new: old number, new number, old code, new code, then the new
     * country name.
     */
    public static void launchWithData(Context context,String oldPhoneNumber,String phoneNumber,String oldCountryCode,String countryCode,String countryName){
        Intent intent = new Intent(context, ChangePhoneCodeActivity.class);
        intent.putExtra("old_phonenum",oldPhoneNumber);
        intent.putExtra("old_country_code",oldCountryCode);
        intent.putExtra("phone_number",phoneNumber);
        intent.putExtra("country_code",countryCode);
        intent.putExtra("country_name",countryName);
        context.startActivity(intent);
    }

    private SendVertifyCodeView getSendCodeView() {
        return sendCodeView;
    }
}
