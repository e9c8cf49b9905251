/*
 * Shows and edits which ways other users may add the account as a friend, synced with the server.
 * onResume fetches a FriendAddSetting in the background and stores it in friendSetting.
 * applySetting then mirrors it onto the switches. Each row tap changes friendSetting in place,
 * updates its switch and queues saveFriendSetting, which sends the current setting value back.
 * Only the master switch's checked-change cascades to the option rows, and all of this does
 * nothing until friendSetting has loaded. The stranger-message row only opens
 * StrangeMessageActivity.
 */
package com.beltadex.ant.ui.setting.settings.friend_verify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.DebugLog;
import com.beltadex.ant.util.PreferenceUtil;
import app.ant.core.util.RandomStringUtil;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.FriendAddSetting;

/*朋友验证页面*/
public class FriendVerifyActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public RelativeLayout strangeMessageLayout;
    public TextView statusText;
    public RelativeLayout allOpenLayout;
    public RelativeLayout antIdLayout;
    public RelativeLayout usernameLayout;
    public RelativeLayout groupChatLayout;
    public RelativeLayout businessCardLayout;
    public RelativeLayout qrCodeLayout;
    public RelativeLayout addressBookLayout;

    /**
     * Taps arrive on the row layouts, and these switches mostly display state; only the master
     * switch's checked-change alters other views.
     */
    public Switch allOpenSwitch;
    public Switch antIdSwitch;
    public Switch usernameSwitch;
    public Switch businessCardSwitch;
    public Switch qrCodeSwitch;
    public Switch groupChatSwitch;
    public Switch addressBookSwitch;
    public TextView qrExpireText;

    /**
     * Stays null until the first load succeeds, and every toggle path returns early while it is
     * null. onClick mutates this object in place, and saveFriendSetting later reads its setting
     * value.
     */
    public FriendAddSetting friendSetting;

    public Context context;

    /**
     * Left empty, so no pre-create hooks run for this screen, unlike StrangeMessageActivity.
     */
    @Override
    public void onPreCreate() {

    }

    /**
     * Only binds views and listeners; the setting is fetched in onResume, so it is also refetched
     * each time the screen returns to the foreground.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        context = this;
        setContentView(R.layout.activity_friend_verify_layout);
        bindViews();
        bindClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means that returning from StrangeMessageActivity or another screen shows
        // the server's current setting, not stale switch states.
        loadFriendSetting();
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadFriendSetting() {
        // The dialog shown here is dismissed in onPostExecute on both the success and the failure
        // path.
        ProgressDialogUtil.show(this, true);
        // The QR expiry label comes from local preferences, so it is filled even when the network
        // fetch below fails.
        qrExpireText.setText(getExpireTimeLabel());
        new AsyncTask<Void, Void, org.whispersystems.libsignal.util.Pair<String, FriendAddSetting>>() {
            // Stays empty when the generic Exception branch catches, so onPostExecute falls back
            // to the generic failure toast.
            private String errorMessage = "";

            @Override
            public @Nullable
            org.whispersystems.libsignal.util.Pair<String, FriendAddSetting> doInBackground(Void... voids) {
                try {
                    // Loaded into a local; onPostExecute stores it in friendSetting on the UI
                    // thread before applySetting runs.
                    FriendAddSetting loaded = AccountManagerFactory.createManager(FriendVerifyActivity.this).getMyFriendSetting(PreferenceUtil.getLocalNumber(FriendVerifyActivity.this));

                    return new org.whispersystems.libsignal.util.Pair<String, FriendAddSetting>(null, loaded);
                } catch (ServiceErrorException e) {
                    // The server's own error message is put into the network_error_tip format
                    // string.
                    errorMessage = String.format(getString(R.string.network_error_tip), e.getMessage());
                } catch (PushNetworkException e) {
                    e.printStackTrace();
                    errorMessage = FriendVerifyActivity.this.getString(R.string.no_internet_connection_dialog_message);
                } catch (TimeOutException e) {
                    e.printStackTrace();
                    errorMessage = FriendVerifyActivity.this.getString(R.string.setting_connection_failed_timeout_exception);
                } catch (Exception e) {
                    LogUtil.error("FriendVerifyActivity", "Error during account registration", e);
                }
                // Reached only after one of the catches; a null result is what onPostExecute
                // treats as failure.
                return null;
            }

            @Override
            public void onPostExecute(@Nullable org.whispersystems.libsignal.util.Pair<String, FriendAddSetting> result) {
                // The progress dialog is dismissed 500 ms after the result arrives, whichever
                // branch follows.
                RandomStringUtil.postDelayed(() -> ProgressDialogUtil.dismiss(), 500L);

                if (result != null) {
                    DebugLog.debug("FriendVerifyActivity", "onPostExecute result:" + String.valueOf(result.second()));
                    // Assigned before applySetting runs so the null guard in onCheckedChanged
                    // passes while applySetting flips switches, letting the master switch's
                    // cascade take effect.
                    friendSetting = result.second();
                    applySetting(result.second());
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtil.showToast(FriendVerifyActivity.this, errorMessage);
                    } else {
                        ToastUtil.showToast(FriendVerifyActivity.this, R.string.device_manager_activity_get_friend_setting_failure);
                    }
                    // Closes the screen on any failure, so options can never be edited without a
                    // loaded setting.
                    FriendVerifyActivity.this.finish();
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public void saveFriendSetting() {


        // Read on the UI thread when the save is requested. Each later tap queues its own save
        // with the value at that moment, and the serial executor sends them in order.
        final int setting = friendSetting.getSetting();
        new AsyncTask<Void, Void, org.whispersystems.libsignal.util.Pair<String, FriendAddSetting>>() {

            @Override
            public @Nullable
            org.whispersystems.libsignal.util.Pair<String, FriendAddSetting> doInBackground(Void... voids) {
                try {
                    AccountManagerFactory.createManager(FriendVerifyActivity.this)
                            .setMyFriendSetting(setting);

                    // Success is signalled by a non-null pair; its contents are never read.
                    return new org.whispersystems.libsignal.util.Pair<String, FriendAddSetting>(null, null);
                } catch (Exception e) {
                    LogUtil.error("FriendVerifyActivity", "Error during account registration", e);
                }
                return null;
            }

            @Override
            public void onPostExecute(@Nullable org.whispersystems.libsignal.util.Pair<String, FriendAddSetting> result) {
                if (result != null) {
                    ToastUtil.showToast(FriendVerifyActivity.this, R.string.friend_settings_saved_success);
                } else {
                    ToastUtil.showToast(FriendVerifyActivity.this, R.string.friend_settings_saved_failed);

                }

            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * 设置规则配置回显
     *
     * @param myFriendSetting
     */
    public void applySetting(FriendAddSetting myFriendSetting) {
        // The master switch is on when any option is on; for example, with only QR code enabled it
        // is checked. Because its listener is attached, flipping it fires onCheckedChanged, which
        // sets all six option switches to match. The lines below then overwrite them with the real
        // values, so this order must stay.
        allOpenSwitch.setChecked(
                myFriendSetting.checkAllOpen()
                        || myFriendSetting.checkAntId()
                        || myFriendSetting.checkBusinessCard()
                        || myFriendSetting.checkGroupChat() || myFriendSetting.checkQrCode()
                        || myFriendSetting.checkUsername()
                        || myFriendSetting.checkAddressBook());

        antIdSwitch.setChecked(myFriendSetting.checkAntId());
        businessCardSwitch.setChecked(myFriendSetting.checkBusinessCard());
        groupChatSwitch.setChecked(myFriendSetting.checkGroupChat());
        qrCodeSwitch.setChecked(myFriendSetting.checkQrCode());
        usernameSwitch.setChecked(myFriendSetting.checkUsername());
        addressBookSwitch.setChecked(myFriendSetting.checkAddressBook());
        // Row enablement follows the master switch. allOpenLayout is enabled in one branch and
        // never disabled, so the master row stays tappable.
        if (!allOpenSwitch.isChecked()) {
            businessCardLayout.setEnabled(false);
            qrCodeLayout.setEnabled(false);
            groupChatLayout.setEnabled(false);
            antIdLayout.setEnabled(false);
            usernameLayout.setEnabled(false);
            addressBookLayout.setEnabled(false);
        } else {
            businessCardLayout.setEnabled(true);
            qrCodeLayout.setEnabled(true);
            allOpenLayout.setEnabled(true);
            groupChatLayout.setEnabled(true);
            antIdLayout.setEnabled(true);
            usernameLayout.setEnabled(true);
            addressBookLayout.setEnabled(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores switch changes until a setting has loaded.
        if (friendSetting == null) {
            return;
        }
        switch (buttonView.getId()) {
            // Changes only the views, never friendSetting. onClick stores 0 or 127 for the master
            // row, and the all-closed check there unchecks the master switch.
            case R.id.switch_add_me_way:
                LogUtil.debug("switch_add_me_way", "switch_add_me_way");
                if (isChecked) {
                    businessCardLayout.setEnabled(true);
                    qrCodeLayout.setEnabled(true);
                    allOpenLayout.setEnabled(true);
                    groupChatLayout.setEnabled(true);
                    antIdLayout.setEnabled(true);
                    usernameLayout.setEnabled(true);
                    addressBookLayout.setEnabled(true);

                    // Android notifies a switch's listener only when its state actually changes.
                    // Of these six switches, only qrCodeSwitch's change reaches a case in this
                    // method, and that case just logs.
                    usernameSwitch.setChecked(true);
                    antIdSwitch.setChecked(true);
                    qrCodeSwitch.setChecked(true);
                    groupChatSwitch.setChecked(true);
                    businessCardSwitch.setChecked(true);
                    addressBookSwitch.setChecked(true);
                } else {
                    businessCardLayout.setEnabled(false);
                    qrCodeLayout.setEnabled(false);
                    groupChatLayout.setEnabled(false);
                    antIdLayout.setEnabled(false);
                    usernameLayout.setEnabled(false);
                    addressBookLayout.setEnabled(false);

                    usernameSwitch.setChecked(false);
                    antIdSwitch.setChecked(false);
                    qrCodeSwitch.setChecked(false);
                    groupChatSwitch.setChecked(false);
                    businessCardSwitch.setChecked(false);
                    addressBookSwitch.setChecked(false);
                }
                break;
            // The ant-ID, business-card, group-chat and address-book switches also report here,
            // but no case matches them, so their changes do nothing.
            case R.id.switch_qr:
                LogUtil.debug("switch_qr", "switch_qr");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_all_open:
                if (friendSetting == null) {
                    return;
                }
                // The master row replaces the whole setting: 0 when turning off, 127 when turning
                // on. The master's setChecked then cascades to the option switches through
                // onCheckedChanged.
                if (allOpenSwitch.isChecked()) {
                    friendSetting.setSetting(0);
                    allOpenSwitch.setChecked(false);
                } else {
                    // 127: 开启全部添加方式
                    friendSetting.setSetting(127);
                    allOpenSwitch.setChecked(true);
                }
                break;
            case R.id.layout_ant_id:
                if (friendSetting == null) {
                    return;
                }
                // Each option row flips one option in friendSetting through its open or close
                // method and mirrors the result on its switch. The order of those two steps varies
                // between rows, but both finish before the shared save below.
                if (antIdSwitch.isChecked()) {
                    friendSetting.closeAntId();
                    antIdSwitch.setChecked(false);
                } else {
                    friendSetting.openAntId();
                    antIdSwitch.setChecked(true);
                }
                break;
            case R.id.layout_username:
                if (friendSetting == null) {
                    return;
                }
                if (usernameSwitch.isChecked()) {
                    friendSetting.closeUsername();
                    usernameSwitch.setChecked(false);
                } else {
                    usernameSwitch.setChecked(true);

                    friendSetting.openUsername();
                }
                break;
            case R.id.layout_group_chat:
                if (friendSetting == null) {
                    return;
                }
                if (groupChatSwitch.isChecked()) {
                    friendSetting.closeGroupChar();
                    groupChatSwitch.setChecked(false);
                } else {
                    friendSetting.openGroupChar();
                    groupChatSwitch.setChecked(true);
                }
                break;
            case R.id.layout_business_card:
                if (friendSetting == null) {
                    return;
                }
                if (businessCardSwitch.isChecked()) {
                    friendSetting.closeBusinessCard();
                    businessCardSwitch.setChecked(false);
                } else {
                    businessCardSwitch.setChecked(true);
                    friendSetting.openBusinessCard();
                }
                break;
            case R.id.layout_qr_code:
                if (friendSetting == null) {
                    return;
                }

                if (qrCodeSwitch.isChecked()) {
                    friendSetting.closeQrCode();
                    qrCodeSwitch.setChecked(false);

                    // Turning QR-code adding off also clears the locally cached QR code.
                    PreferenceUtil.setQrCodeCache(context, null);
                } else {
                    friendSetting.openQrCode();
                    qrCodeSwitch.setChecked(true);
                }
                break;
            case R.id.layout_address_book:
                if (friendSetting == null) {
                    return;
                }
                if (addressBookSwitch.isChecked()) {
                    friendSetting.closeAddressBook();
                    addressBookSwitch.setChecked(false);
                } else {
                    addressBookSwitch.setChecked(true);
                    friendSetting.openAddressBook();
                }
                break;
            case R.id.layout_strange_message:
                // Returns instead of breaking, so this row skips both the all-closed check and the
                // save.
                Intent strangeIntent = new Intent(this, StrangeMessageActivity.class);
                startActivity(strangeIntent);
                return;
        }
        // If the tap just turned off the last enabled option, the master switch is unchecked, and
        // its listener then disables every option row. For example, with only username enabled,
        // tapping the username row makes checkAllClose true.
        if(friendSetting.checkAllClose()){
            allOpenSwitch.setChecked(false);
        }
        // Runs after every row click except the stranger-message row, which returns early.
        saveFriendSetting();
    }

    /**
     * Must run after setContentView, which onCreate calls first; every later method assumes these
     * fields are non-null.
     */
    public final void bindViews() {
        strangeMessageLayout = findViewById(R.id.layout_strange_message);
        statusText = findViewById(R.id.text_tip);
        allOpenLayout = findViewById(R.id.layout_all_open);
        antIdLayout = findViewById(R.id.layout_ant_id);
        usernameLayout = findViewById(R.id.layout_username);
        groupChatLayout = findViewById(R.id.layout_group_chat);
        businessCardLayout = findViewById(R.id.layout_business_card);
        qrCodeLayout = findViewById(R.id.layout_qr_code);
        addressBookLayout = findViewById(R.id.layout_address_book);
        allOpenSwitch = findViewById(R.id.switch_add_me_way);
        antIdSwitch = findViewById(R.id.switch_ant_id);
        usernameSwitch = findViewById(R.id.switch_username);
        businessCardSwitch = findViewById(R.id.switch_business_card);
        qrCodeSwitch = findViewById(R.id.switch_qr);
        groupChatSwitch = findViewById(R.id.switch_group_chat);
        addressBookSwitch = findViewById(R.id.switch_address_book);
        qrExpireText = findViewById(R.id.qr_expire_text);
    }

    /**
     * usernameSwitch gets no checked-change listener, so its state changes never reach
     * onCheckedChanged.
     */
    public final void bindClickListeners() {
        strangeMessageLayout.setOnClickListener(this);
        allOpenLayout.setOnClickListener(this);
        antIdLayout.setOnClickListener(this);
        groupChatLayout.setOnClickListener(this);
        businessCardLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        usernameLayout.setOnClickListener(this);
        addressBookLayout.setOnClickListener(this);

        allOpenSwitch.setOnCheckedChangeListener(this);
        antIdSwitch.setOnCheckedChangeListener(this);
        businessCardSwitch.setOnCheckedChangeListener(this);
        qrCodeSwitch.setOnCheckedChangeListener(this);
        groupChatSwitch.setOnCheckedChangeListener(this);
        addressBookSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Maps the stored expiry value to its display label through two parallel string arrays. If the
     * stored value equals values[2], labels[2] is returned; a value missing from the array,
     * including null, yields an empty string.
     */
    public final String getExpireTimeLabel() {
        String expireTime = PreferenceUtil.getQrCodeExpireTime(this.context);
        String[] labels = getResources().getStringArray(R.array.qrcode_expire_options);
        String[] values = getResources().getStringArray(R.array.qrcode_expire_options_values);

        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(expireTime)) {
                return labels[i];
            }
        }

        return "";
    }
}
