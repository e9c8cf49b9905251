/*
 * Lets the user choose who sees their personal status, either everyone or contacts only. The
 * stored preference isPersonalStatusAll decides which choice is shown. Tapping the option that is
 * not currently stored updates the icons at once and sends the new status to the server, 1 for
 * everyone or 2 for contacts only. Tapping the stored option does nothing. When the call returns,
 * the preference is updated only on success and the icons are redrawn from the preference, so a
 * failed call reverts them.
 */
package com.beltadex.ant.ui.setting.settings.privacy;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.PersonalStatusSet;

public class PersonalStatusSetActivity extends PassphraseRequiredActionBarActivity {

    //服务器
    public SignalServiceAccountManager accountManager;

    //选中图标
    public ImageView allIcon;
    public ImageView contactOnlyIcon;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        setContentView(R.layout.personal_status_set);

        accountManager = AccountManagerFactory.createManager(this);
        initIcons();
    }

    /**
     * 初始化选中图标状态
     */
    public final void initIcons() {
        allIcon = (ImageView) findViewById(R.id.icon_all);
        contactOnlyIcon = (ImageView) findViewById(R.id.icon_contact_only);

        if (PreferenceUtil.isPersonalStatusAll(getBaseContext())) {
            allIcon.setVisibility(View.VISIBLE);
            contactOnlyIcon.setVisibility(View.GONE);
        } else {
            contactOnlyIcon.setVisibility(View.VISIBLE);
            allIcon.setVisibility(View.GONE);
        }
    }


    public void onClickAll(View view) {
        if (PreferenceUtil.isPersonalStatusAll(getBaseContext())) {
            //和之前一样 终止操作
        } else {
            allIcon.setVisibility(View.VISIBLE);
            contactOnlyIcon.setVisibility(View.GONE);

            setPersonalStatus(1);
        }
    }

    public void onClickContactOnly(View view) {
        // This branch runs only when the stored choice is everyone, that is, when contacts only is
        // an actual change.
        if (PreferenceUtil.isPersonalStatusAll(getBaseContext())) {

            contactOnlyIcon.setVisibility(View.VISIBLE);
            allIcon.setVisibility(View.GONE);

            setPersonalStatus(2);
        } else {
            // 和之前一样 终止操作
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void setPersonalStatus(int status) {
        ProgressDialogUtil.show(this);
        new AsyncTask<Void, Void, Integer>() {
            public String errorMessage = "";

            @Override
            public Integer doInBackground(Void... params) {
                try {
                    accountManager.personalStatusSet(new PersonalStatusSet(status));
                } catch (ServiceErrorException se) {
                    errorMessage = String.format(getString(R.string.server_error_code_prompt), se.getMessage());
                    return 4;
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    return 3;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 2;
                }

                return 1;
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);

                ProgressDialogUtil.dismiss();

                switch (integer) {
                    case 1:

                        // Stores true only for status 1, so status 2 records contacts only.
                        PreferenceUtil.setPersonalStatusAll(getBaseContext(), status == 1);

                        break;

                    case 2:
                        ToastUtil.showToast(getBaseContext(), R.string.fail);
                        break;
                    case 3:
                        ToastUtil.showToast(getBaseContext(), R.string.network_failed);
                        break;
                    case 4:
                        ToastUtil.showToast(getBaseContext(), errorMessage);
                        break;
                }

                // Example: the stored choice is everyone, the user taps contacts only, the icons
                // switch and status 2 is sent. On a timeout the preference still says everyone, so
                // this block shows the everyone icon again.
                if (PreferenceUtil.isPersonalStatusAll(getBaseContext())) {
                    allIcon.setVisibility(View.VISIBLE);
                    contactOnlyIcon.setVisibility(View.GONE);
                } else {
                    contactOnlyIcon.setVisibility(View.VISIBLE);
                    allIcon.setVisibility(View.GONE);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
