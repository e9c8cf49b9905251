/*
 * Binds a new phone number after confirming it with an SMS code. start hands over the number,
 * country code and country name. initData shows the number and requests a code at once, while the
 * send view runs a countdown and lets the user ask again. The code input enables the confirm
 * button only when the code is complete, and changePhone sends the number, country code and code
 * to the server. Both network calls run as AsyncTasks on the thread pool, share the loading
 * dialog, and turn exceptions into local int results that show toasts or, on success, save the
 * number and close the binding screens.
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

import com.beltadex.ant.push.AccountManagerFactory;
import app.common.core.loading.LoadingDialog;
import app.common.core.util.ClickUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AuthorizationFailedException;
import org.whispersystems.signalservice.api.push.exceptions.NonSuccessfulResponseCodeException;
import org.whispersystems.signalservice.api.push.exceptions.RateLimitException;
import org.whispersystems.signalservice.api.push.exceptions.SendCodeLimitException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.VerificationCodeAttributes;

public class BindPhoneCodeActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    /**
     * Extra keys written by start and read back in initData.
     */
    private static final String PARAM_PHONE_NUMBER = "phone_number";
    private static final String PARAM_COUNTRY_CODE = "country_code";
    private static final String PARAM_COUNTRT_NAME = "country_name";

    /**
     * Set to this in onCreate and used by the loading dialog, toasts and navigation, including
     * from the AsyncTask callbacks.
     */
    public Context context;

    public VerificationCodeView codeInput;
    public SendVertifyCodeView sendCodeView;
    public TextView numberText;
    public TextView confirmButton;

    public String phoneNumber;
    public String countryCode;
    public String countryName;
    /**
     * Holds the last complete code from onCodeComplete. It is not cleared when the code becomes
     * incomplete again; only the button is disabled.
     */
    public String code;

    public SignalServiceAccountManager accountManager;

    public static void start(Context context, String phoneNumber, String countryCode, String countryName) {
        Intent intent = new Intent(context, BindPhoneCodeActivity.class);
        intent.putExtra(PARAM_PHONE_NUMBER, phoneNumber);
        intent.putExtra(PARAM_COUNTRY_CODE, countryCode);
        intent.putExtra(PARAM_COUNTRT_NAME, countryName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_bind_phone_code);
        context = this;

        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the send view's countdown, which both initViews and each successful send start.
        sendCodeView.stopCountDown();
    }

    public final void initViews() {
        sendCodeView = findViewById(R.id.send_code_view);
        codeInput = findViewById(R.id.code_input);
        numberText = findViewById(R.id.number_text);
        confirmButton = findViewById(R.id.submit_button);

        confirmButton.setOnClickListener(this);
        // Kept disabled until the code input reports a complete code.
        confirmButton.setEnabled(false);
        // The countdown is reset and started straight away, before the first request in initData
        // has returned.
        sendCodeView.reset();
        sendCodeView.startCountDown();
        sendCodeView.setOnSendClickListener(this::onSendClick);

        codeInput.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeIncomplete() {
                confirmButton.setEnabled(false);
            }

            @Override
            public void onCodeComplete(String content) {
                code = content;
                confirmButton.setEnabled(true);
            }
        });
    }

    public final void initData() {
        accountManager = AccountManagerFactory.createManager(this);
        phoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
        countryCode = getIntent().getStringExtra(PARAM_COUNTRY_CODE);
        countryName = getIntent().getStringExtra(PARAM_COUNTRT_NAME);
        // An empty number leaves numberText untouched, but a code is still requested below.
        if(!(TextUtils.isEmpty(phoneNumber))) {
            String numberForShow = phoneNumber;
            // Splits off the country code for display. For example, "+44" and "+447700900123" show
            // as "+44 7700900123". replace removes every occurrence, not only the leading one.
            if(numberForShow.contains(countryCode)) {
                numberForShow = countryCode + " " +numberForShow.replace(countryCode, "");
            }
            numberText.setText(numberForShow);
        }
        // A code is requested as soon as the screen opens, with no user action.
        sendVerifyCode();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.submit_button) {
            // Taps that ClickUtil.isFastClick flags are dropped before any request starts.
            if (ClickUtil.isFastClick()) {
                return;
            }
            // code stays null until a full code has been entered, so an empty value sends nothing.
            if (!TextUtils.isEmpty(code)) {
                changePhone(code);
            }
        }
    }

    /**
     * Resend handler for the send view, with the same fast-click guard as the confirm button.
     */
    private void onSendClick() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        sendVerifyCode();
    }

    @SuppressLint("StaticFieldLeak")
    public final void sendVerifyCode(){
        LoadingDialog.show(context);
        new AsyncTask<Void, Void, Integer>(){

            private static final int SUCCESS = 1;
            private static final int NETWORK_ERROR = 2;
            private static final int LIMITED_ERROR = 3;
            private static final int OVERFLOW_ERROR = 4;
            private static final int TIME_OUT = 5;
            private static final int SERVER_ERROR = 6;
            private static final int GET_PHONE_CODE_LIMITED = 7;

            public String errorMessage = "";

            @Override
            public Integer doInBackground(Void... voids) {
                try{
                    // Requests an "sms" code for this number and country code. The remaining
                    // argument is passed as it stands.
                    accountManager.sendNumberOrEmailCode(new VerificationCodeAttributes("sms",phoneNumber,countryCode, 3));
                } catch(ServiceErrorException e ){
                    errorMessage = String.format(getString(R.string.server_error), e.getMessage());
                    return SERVER_ERROR ;
                }catch (TimeOutException e){
                    return TIME_OUT;
                }catch (SendCodeLimitException e) {
                    return OVERFLOW_ERROR;
                }catch(RateLimitException e) {
                    return LIMITED_ERROR ;
                }catch(NonSuccessfulResponseCodeException e){
                    // Only a response whose message is exactly "890" gets its own toast. Any other
                    // non-success response falls back to NETWORK_ERROR.
                    if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().equals("890")){
                        return GET_PHONE_CODE_LIMITED;
                    }
                    return NETWORK_ERROR;
                } catch (Exception e){
                    e.printStackTrace();
                    return NETWORK_ERROR ;
                }
                // Reached only when sendNumberOrEmailCode returns without throwing.
                return SUCCESS;
            }

            @Override
            public void onPostExecute(Integer result) {
                super.onPostExecute(result);
                LoadingDialog.dismiss();
                if(result == NETWORK_ERROR){
                    ToastUtil.showToast(context,R.string.please_check_your_network);
                }else if(result == LIMITED_ERROR){
                    ToastUtil.showToast(context,R.string.subscribe_error_too_frequently);
                } else if(result == OVERFLOW_ERROR){
                    ToastUtil.showToast(context,R.string.too_many_check_codes_error);
                } else if(result == TIME_OUT) {
                    ToastUtil.showToast(context,R.string.netword_time_out);
                }else if (result == SERVER_ERROR){
                    ToastUtil.showToast(context,errorMessage);
                }else if (result == GET_PHONE_CODE_LIMITED){
                    ToastUtil.showToast(context,R.string.get_phone_code_limited);
                }else{
                    ToastUtil.showToast(context,R.string.code_send);
                    sendCodeView.startCountDown();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public final void changePhone(String verifyCode){
        LoadingDialog.show(context);
        new AsyncTask<Void, Void, Integer>(){
            private static final int SUCCESS = 0;
            private static final int AUTHENTICATE_ERROR = 1;
            private static final int NETWORK_ERROR = 2;
            private static final int LIMITED_ERROR = 3;

            @Override
            public Integer doInBackground(Void... params) {
                try{
                    accountManager.changePhoneNumber(phoneNumber,countryCode,verifyCode);
                    return SUCCESS;
                }catch(RateLimitException e) {
                    return LIMITED_ERROR ;
                }catch (AuthorizationFailedException e) {
                    return AUTHENTICATE_ERROR ;
                }catch(IOException e){
                    e.printStackTrace();
                }
                return NETWORK_ERROR ;
            }
            @Override
            public void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Dismissed before the switch, so the dialog closes on every outcome.
                LoadingDialog.dismiss();
                switch (result){
                    case LIMITED_ERROR:
                        ToastUtil.showToast(context,R.string.subscribe_error_too_frequently);
                        break;
                    case NETWORK_ERROR:
                        ToastUtil.showToast(context,R.string.illegal_request);
                        break;
                    case AUTHENTICATE_ERROR:
                        ToastUtil.showToast(context,R.string.network_error);
                        break;
                    // On success the number, country code and name are stored in preferences and
                    // the success screen opens. This activity and BindPhoneNumActivity are then
                    // finished.
                    case SUCCESS:
                        PreferenceUtil.setMobile(context, phoneNumber);
                        PreferenceUtil.setCountryCode(context, countryCode);
                        PreferenceUtil.setCountryName(context, countryName);
                        BindPhoneSuccessActivity.launchWithNumber(context, phoneNumber, countryCode);
                        finish();
                        FinishActivityManager.getInstance().finishActivity(BindPhoneNumActivity.class);
                        break;
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
