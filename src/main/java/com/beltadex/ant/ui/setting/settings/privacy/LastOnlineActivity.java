/*
 * Manages the block-everyone switch and links to two list screens. onCreate first shows the value
 * cached in preferences, then loadShieldState fetches the server settings, saves them and
 * overwrites both the switch and the cached flag. A toggle sends the opposite of the current
 * switch state to the server, and the switch and preference change only after a success. The
 * whitelist and blacklist buttons open the same RecentOnlineListActivity, distinguished by the
 * RECENT_ONLINE_TYPE extra.
 */
package com.beltadex.ant.ui.setting.settings.privacy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.DensityUtil2;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.SetingList;

public class LastOnlineActivity extends PassphraseRequiredActionBarActivity {

    public Switch                      shieldSwitch;
    public SignalServiceAccountManager accountManager;


    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);

        setContentView(R.layout.last_online_view);

        accountManager = AccountManagerFactory.createManager(this);

        shieldSwitch = (Switch) findViewById(R.id.shield_switch);

        //设置阻止任何人开关状态 后续通过云端同步状态到本地
        shieldSwitch.setChecked(PreferenceUtil.isShieldEveryone(this));

        // If the fetch fails, the cached value set just above stays on the switch.
        loadShieldState();  //加载服务器阻止任何人状态
    }

    public void onClickBlockEveryone(View view) {
        // Status comes from the current switch state: checked gives 0 (stop blocking everyone) and
        // unchecked gives 1. For example, with the switch on this sends 0, and on success
        // setShieldEveryone turns the switch off.
        setShieldEveryone(shieldSwitch.isChecked() ? 0 : 1);
    }

    public void onClickWhitelist(View view) {
        // Ignores a second tap that arrives too quickly, so only one list screen is started.
        if (DensityUtil2.isFastDoubleClick()) {
            return;
        }

        Intent intent = new Intent(this, RecentOnlineListActivity.class);
        // Type 1 is used here, and onClickBlacklist passes 2 to the same activity.
        intent.putExtra("RECENT_ONLINE_TYPE", 1);
        startActivity(intent);

    }

    public void onClickBlacklist(View view) {
        if (DensityUtil2.isFastDoubleClick()) {
            return;
        }

        Intent intent = new Intent(this, RecentOnlineListActivity.class);
        intent.putExtra("RECENT_ONLINE_TYPE", 2);
        startActivity(intent);

    }


    /**
     * 加载服务器阻止任何人状态
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadShieldState() {
        // The task returns the setting list, or null if either the call or the save throws. A null
        // result only dismisses the progress dialog.
        ProgressDialogUtil.show(this);
        new AsyncTask<Void, Void, SetingList>() {
            @Override
            public SetingList doInBackground(Void... params) {
                try {
                    SetingList data = accountManager.getSetingList();

                    //保存用户设置信息
                    PreferenceUtil.saveSettingList(LastOnlineActivity.this.getBaseContext(), data);

                    return data;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(SetingList data) {
                super.onPostExecute(data);

                ProgressDialogUtil.dismiss();

                if (null != data) {

                    // The switch is set first and the preference is then written from it, so the
                    // cached flag matches the server value.
                    shieldSwitch.setChecked(data.isShieldEveryone());

                    //这里需要更新最新设置 确保数据及时同步
                    PreferenceUtil.setShieldEveryone(LastOnlineActivity.this.getBaseContext(), shieldSwitch.isChecked());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 阻止任何人
     *
     * @param status 1 为阻止任何人，0 为取消
     */
    @SuppressLint("StaticFieldLeak")
    public final void setShieldEveryone(int status) {
        // Result codes are 1 for success, 2 for a timeout, 3 for a server error with a formatted
        // message built on the background thread, and 4 for any other exception. Only code 1
        // touches the switch and the preference. Other codes show a toast and leave both as they
        // were.
        ProgressDialogUtil.show(this);
        new AsyncTask<Void, Void, Integer>() {
            public String errorMessage;

            @Override
            public Integer doInBackground(Void... params) {
                try {
                    accountManager.shieldEveryone(status);

                    return 1;
                } catch (TimeOutException e) {
                    return 2;
                } catch (ServiceErrorException se) {
                    errorMessage = String.format(getBaseContext().getString(R.string.server_error_code_prompt), se.getMessage());
                    return 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 4;
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);

                ProgressDialogUtil.dismiss();

                if (integer == 1) {
                    // The switch follows the requested status rather than its previous state, so
                    // status 1 checks it and 0 unchecks it.
                    shieldSwitch.setChecked(status == 1);
                    PreferenceUtil.setShieldEveryone(getBaseContext(), shieldSwitch.isChecked());
                } else if (integer == 2) {
                    ToastUtil.showToast(LastOnlineActivity.this, R.string.network_failed);
                } else if (integer == 3) {
                    ToastUtil.showToast(LastOnlineActivity.this, errorMessage);
                } else {
                    ToastUtil.showToast(LastOnlineActivity.this, R.string.fail);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
