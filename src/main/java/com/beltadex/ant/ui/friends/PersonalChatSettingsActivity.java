/*
 * Shows per-contact notification settings as five switches: notification channel, message
 * ringtone, message vibrate, call ringtone and call vibrate. onCreate resolves the recipient from
 * the intent, bindSettings finds the views and sets each switch from the recipient, and bindClicks
 * routes row taps to onClick. A tap passes the switch's current state to a setter. The setter
 * writes the opposite setting to the recipient database in an AsyncTask and flips the switch in
 * onPostExecute. Where the recipient has no stored ringtone or vibrate value, bindSettings calls
 * the same setter to store one.
 */
package com.beltadex.ant.ui.friends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.RecipientDatabase;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.Constant;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.util.DebugLog;
import com.beltadex.ant.util.ActivityLifecycleHelper;

//个人聊天设置
@Deprecated
public class PersonalChatSettingsActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    public final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();

    public ImageView backButton; // 返回按钮

    public RelativeLayout notificationRow;//高级设置
    public RelativeLayout ringtoneRow; //消息铃声
    public RelativeLayout vibrateRow;//消息震动
    public RelativeLayout callRingtoneRow; //相应铃声
    public RelativeLayout callVibrateRow; //呼叫震动


    public TextView nameText; //名称

    public View divider;

    public Switch notificationSwitch; //高级通知开关
    public Switch messageRingtoneSwitch;  //消息铃声开关
    public Switch messageVibrateSwitch;  //消息震动开关
    public Switch callRingtoneSwitch;  //呼叫铃声开关
    public Switch callVibrateSwitch; //呼叫震动


    public Recipient recipient; //用戶信息

    /**
     * Set to this at construction; the background tasks use it to open the recipient database.
     */
    public Context context = this;

    public Address recipientAddress; //用戶信息


    /**
     * The recipient must be built before bindSettings reads it, and bindSettings must run before
     * bindClicks because it assigns the rows that receive listeners.
     */
    @Override
    public void onCreate(@Nullable Bundle bundle, boolean b) {
        setContentView(R.layout.personal_chat_settings_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recipientAddress = getIntent().getParcelableExtra("recipient_address");
        recipient = Recipient.from(this, recipientAddress, true);
        bindSettings();
        bindClicks();
    }

    @Override
    public void onPreCreate() {
        lifecycleHelper.onCreate(this);

    }


    /**
     * Listeners go on the back button and the five rows only; no switch gets a listener here.
     */
    public final void bindClicks() {
        backButton.setOnClickListener(this);
        notificationRow.setOnClickListener(this);
        ringtoneRow.setOnClickListener(this);
        vibrateRow.setOnClickListener(this);
        callRingtoneRow.setOnClickListener(this);
        callVibrateRow.setOnClickListener(this);
    }


    /**
     * The argument is the switch state before the tap. False stores the default call ringtone and
     * checks the switch; true stores Uri.EMPTY and unchecks it. bindSettings passes false when no
     * call ringtone is stored, so a missing value becomes the default.
     */
    @SuppressLint("StaticFieldLeak")
    public final void setCallRingtoneEnabled(final boolean enabled) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                if (!enabled) {
                    DatabaseFactory.getRecipientDatabase(context).setCallRingtone(recipient, Constant.DEFAULT_CALL_RINGTONE);

                } else {
                    DatabaseFactory.getRecipientDatabase(context).setCallRingtone(recipient, Uri.EMPTY);

                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The switch is set only after the write has finished.
                callRingtoneSwitch.setChecked(!enabled);
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * A checked switch stores id 2 and ends unchecked; an unchecked one stores id 1 and ends
     * checked. bindSettings passes true for a missing value, so id 2 is stored and the switch ends
     * unchecked.
     */
    @SuppressLint("StaticFieldLeak")
    public final void setCallVibrate(boolean enabled) {
        RecipientDatabase.VibrateState vibrateState = RecipientDatabase.VibrateState.fromId(enabled ? 2 : 1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                DatabaseFactory.getRecipientDatabase(context).setCallVibrate(recipient, vibrateState);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                callVibrateSwitch.setChecked(!enabled);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Switch off stores the channel name "ant", switch on stores null. The message ringtone and
     * vibrate rows then follow the new state, matching the rule in bindSettings; the call rows are
     * not touched.
     */
    @SuppressLint("StaticFieldLeak")
    public final void setNotificationChannel(boolean enabled) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                if (!enabled) {

                    DatabaseFactory.getRecipientDatabase(context).setNotificationChannel(recipient, "ant");
                } else {

                    DatabaseFactory.getRecipientDatabase(context).setNotificationChannel(recipient, null);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                notificationSwitch.setChecked(!enabled);
                ringtoneRow.setEnabled(!enabled);
                vibrateRow.setEnabled(!enabled);
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Unchecked stores the default message ringtone. Checked stores Uri.EMPTY both in the database
     * and on the in-memory recipient. Ringtone and channel writes use SERIAL_EXECUTOR, so they
     * apply one at a time in tap order, while vibrate writes go to the thread pool.
     */
    @SuppressLint("StaticFieldLeak")
    public final void setMessageRingtone(boolean wasEnabled) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                if (!wasEnabled) {

                    DebugLog.debug("个人聊天声音", "打开声音");
                    DatabaseFactory.getRecipientDatabase(context).setMessageRingtone(recipient, Constant.DEFAULT_MESSAGE_RINGTONE);
                } else {
                    DebugLog.debug("个人聊天声音", "关掉声音");
                    DatabaseFactory.getRecipientDatabase(context).setMessageRingtone(recipient, Uri.EMPTY);
                    recipient.setMessageRingtone(Uri.EMPTY);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                messageRingtoneSwitch.setChecked(!wasEnabled);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Same mapping as setCallVibrate: a checked switch stores id 2 and ends unchecked.
     */
    @SuppressLint("StaticFieldLeak")
    public final void setMessageVibrate(boolean wasEnabled) {
        RecipientDatabase.VibrateState vibrateState = RecipientDatabase.VibrateState.fromId(wasEnabled ? 2 : 1);
        new AsyncTask<Void, Void, Void>() {

            @Override
            public Void doInBackground(Void... params) {
                DatabaseFactory.getRecipientDatabase(context).setMessageVibrate(recipient, vibrateState);
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                messageVibrateSwitch.setChecked(!wasEnabled);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Finds every view, then sets each switch from the recipient. Ringtones: null calls the setter
     * with false, which stores the default and later checks the switch; Uri.EMPTY unchecks it; any
     * other URI checks it. Vibrate: null calls the setter with true; DISABLED unchecks the switch;
     * any other state checks it.
     */
    @SuppressLint("StaticFieldLeak")
    public final void bindSettings() {
        nameText = findViewById(R.id.tv_name);
        backButton = findViewById(R.id.back_button);

        notificationRow = findViewById(R.id.rl_notification);  //通知
        ringtoneRow = findViewById(R.id.rl_message_ringtone);  //消息铃声
        vibrateRow = findViewById(R.id.rl_message_vibrate);   //消息震动
        callRingtoneRow = findViewById(R.id.rl_call_ringtone); //相应铃声
        callVibrateRow = findViewById(R.id.rl_call_vibrate); //呼叫震动

        notificationSwitch = findViewById(R.id.sw_notification);
        messageRingtoneSwitch = findViewById(R.id.sw_message_ringtone);
        messageVibrateSwitch = findViewById(R.id.sw_message_vibrate);
        callRingtoneSwitch = findViewById(R.id.sw_call_ringtone);
        callVibrateSwitch = findViewById(R.id.sw_call_vibrate);

        divider = findViewById(R.id.divider);


        nameText.setText(recipient.getName());
        // Set from a null test first and corrected below: an empty or null channel name unchecks
        // the switch and disables the message ringtone and vibrate rows.
        notificationSwitch.setChecked((recipient.getNotificationChannel() != null));

        DebugLog.debug("recipient.getMessageRingtone", (recipient.getMessageRingtone() == null) + "");
        if (recipient.getMessageRingtone() == null) {
            setMessageRingtone(false);
        } else if (Uri.EMPTY.equals(recipient.getMessageRingtone())) {
            messageRingtoneSwitch.setChecked(false);
        } else {
            messageRingtoneSwitch.setChecked(true);
        }

        if (recipient.getMessageVibrate() == null) {
            setMessageVibrate(true);
        } else if (RecipientDatabase.VibrateState.DISABLED == recipient.getMessageVibrate()) {
            messageVibrateSwitch.setChecked(false);
        } else {
            messageVibrateSwitch.setChecked(true);
        }

        if (recipient.getCallRingtone() == null) {
            setCallRingtoneEnabled(false);
        } else if (Uri.EMPTY.equals(recipient.getCallRingtone())) {
            callRingtoneSwitch.setChecked(false);
        } else {
            callRingtoneSwitch.setChecked(true);
        }

        if (recipient.getCallVibrate() == null) {
            setCallVibrate(true);
        } else if (RecipientDatabase.VibrateState.DISABLED == recipient.getCallVibrate()) {
            callVibrateSwitch.setChecked(false);
        } else {
            callVibrateSwitch.setChecked(true);
        }
        if (TextUtils.isEmpty(recipient.getNotificationChannel())) {
            notificationSwitch.setChecked(false);
            ringtoneRow.setEnabled(false);
            vibrateRow.setEnabled(false);
        } else {
            ringtoneRow.setEnabled(true);
            vibrateRow.setEnabled(true);
        }

    }


    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View v) {
        // Each row reads its switch at tap time and hands that value to its setter, which stores
        // and then shows the opposite state.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;


            case R.id.rl_message_ringtone:  //消息铃声
                setMessageRingtone(messageRingtoneSwitch.isChecked());
                break;

            case R.id.rl_message_vibrate:  //消息震动
                setMessageVibrate(messageVibrateSwitch.isChecked());
                break;

            case R.id.rl_call_ringtone:  //呼叫铃声
                setCallRingtoneEnabled(callRingtoneSwitch.isChecked());
                break;

            case R.id.rl_call_vibrate:  //呼叫震动
                setCallVibrate(callVibrateSwitch.isChecked());
                break;

            case R.id.rl_notification: //高级设置
                setNotificationChannel(notificationSwitch.isChecked());
                break;
        }
    }


}
