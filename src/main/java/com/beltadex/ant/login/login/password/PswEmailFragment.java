/*
 * Collects an email address for a password reset and decides whether the flow may go on. Every
 * text change and every resume tells the host listener whether the text is a valid address.
 * refreshContent then asks the server whether that address is free to use. Because only an address
 * already in use has an account to reset, the answer is read the other way round: success ends
 * with a toast, while an address-in-use exception opens the code screen.
 */
package com.beltadex.ant.login.login.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.R;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.login.login.BaseSwitchFragment;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.ToastUtil;

import java.io.IOException;
import java.util.Locale;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.EmailExistException;
import org.whispersystems.signalservice.api.push.exceptions.EmailSameException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;

/**
 * Email step of the password reset, the email twin of PswPhoneFragment: the address is checked
 * for an account before PswEmailCodeActivity opens.
 */
public class PswEmailFragment extends BaseSwitchFragment {

    private EditText emailEdit;
    /**
     * Context taken from getContext when the view is created; the task callbacks use it for the
     * dialog, the toasts and the next screen.
     */
    private Context  hostContext;

    private SignalServiceAccountManager accountManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_psw_email, container, false);
        hostContext = getContext();
        // Built once per view, with empty strings passed through as given.
        accountManager = AccountManagerFactory.createAccountManager(hostContext, "", "");

        emailEdit = view.findViewById(R.id.psw_email_edit);
        emailEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Every edit, deletes included, reports validity again.
                reportInput();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a switch the host's next button still holds the phone page's state.
        reportInput();
    }

    /** The typed address in lower case, as the server keeps it; null while it is not valid. */
    private String email() {
        String email = emailEdit.getText().toString().trim();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches() ? email.toLowerCase(Locale.ROOT) : null;
    }

    private void reportInput() {
        // listener comes from BaseSwitchFragment and may not be set yet; in that case nothing is
        // reported.
        if (listener != null) {
            listener.onSwitchResult(email() != null);
        }
    }

    @Override
    public void refreshContent() {
        String email = email();
        // An invalid address does nothing here, since reportInput has already told the host it is
        // invalid.
        if (email != null) {
            verifyEmailRegistered(email);
        }
    }

    /**
     * Results: 1 no account uses the address, 2 an account does, 3 other I/O failure, 4 timeout,
     * 6 server error with a text. The server answers an address in use with EmailExistException
     * (EmailSameException when it is the asking account's own).
     */
    @SuppressLint("StaticFieldLeak")
    private void verifyEmailRegistered(String email) {
        ProgressDialogUtil.show(hostContext, false);
        new AsyncTask<Void, Void, Integer>() {
            private String errorMessage = "";

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // Returning normally means the address is free, so no account exists to reset.
                    accountManager.checkEmailAvailable(email);
                    return 1;
                } catch (ServiceErrorException e) {
                    errorMessage = String.format(hostContext.getString(R.string.reg_service_error), e.getMessage());
                    return 6;
                } catch (TimeOutException e) {
                    return 4;
                } catch (EmailExistException e) {
                    return 2;
                } catch (EmailSameException e) {
                    return 2;
                } catch (IOException e) {
                    return 3;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                ProgressDialogUtil.dismiss();
                switch (status) {
                    case 1:
                        ToastUtil.showToast(hostContext, R.string.screens_email_not_registered);
                        break;
                    case 2:
                        // The same lower-cased address that was checked goes on to the code
                        // screen.
                        PswEmailCodeActivity.start(hostContext, email);
                        break;
                    case 3:
                        ToastUtil.showToast(hostContext, R.string.screens_network_error);
                        break;
                    case 4:
                        ToastUtil.showToast(hostContext, R.string.send_code_timeout);
                        break;
                    case 6:
                        ToastUtil.showToast(hostContext, errorMessage);
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
