/*
 * Lets a group owner set what members may do. onCreate turns the passed group id into the group
 * address and sets the send switch from the mute flag in the local group table. It sets the other
 * five switches from a private preferences file, keyed by group and switch. The send row and the
 * clear-time row go to the server in background tasks, and the screen changes only after the
 * server accepts. The other rows flip their switch and save it at once.
 */
package com.beltadex.ant.ui.group;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.signalservice.api.push.exceptions.PermissionDeniedException;

import java.io.IOException;

import app.base.core.ui.dialog.ExpireTimerDialog;
import butterknife.ButterKnife;
import lib.im.app.util.ExpireTimeFormatter;

/**
 * Member management (成员管理), opened from the group's permissions by its owner (extra
 * group_recipient): what members may do. Sending messages is the group's mute-all flag on the
 * server; the clear time is the group's disappearing-message timer. The server keeps no flag for
 * the other switches, so they are kept for the group on this device.
 */
public class MemberGroupSetUpActivity extends PassphraseRequiredActionBarActivity {

    public ImmersiveTitleBar view_title_action;
    public Switch switchSendMsg;
    public LinearLayout rlSwitchSendMsg;
    public Switch switchAddMember;
    public LinearLayout rlSwitchAddMember;
    public Switch switchChangeGroup;
    public LinearLayout rlSwitchChangeGroup;
    public Switch switchEditMinemsg;
    public LinearLayout rlSwitchEditMinemsg;
    public Switch switchDelMinemsg;
    public LinearLayout rlSwitchDelMinemsg;
    public TextView tvClearTime;
    public LinearLayout linClearTime;
    public TextView tvRightAciton;
    public Switch switchJoinQrCode;
    public LinearLayout rlSwitchJoinQrCode;

    /**
     * The group's prefixed address; every server call, table row and preference key here uses its
     * serialized form.
     */
    private Address groupAddress;
    /**
     * One preferences file for all groups; key() keeps the groups and the switches apart.
     */
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_member_group_set_up);
        ButterKnife.bind(this);
        // The permissions screen hands the bare group id; the group's conversation is the prefixed one.
        groupAddress = Address.fromSerialized(Recipient.GROUP_PREFIX + ((Address) getIntent().getParcelableExtra("group_recipient")).getId());
        settings = getSharedPreferences("member_group_set_up", MODE_PRIVATE);
        // Banned 1 means muted for all, so the switch is on for any other value; get() expects the
        // group to be in the local table.
        switchSendMsg.setChecked(DatabaseFactory.getGroupDatabase(this).getGroup(groupAddress.serialize()).get().getBanned() != 1);
        for (Switch view : new Switch[] {switchAddMember, switchChangeGroup, switchEditMinemsg, switchDelMinemsg, switchJoinQrCode}) {
            // A switch never saved defaults to on.
            view.setChecked(settings.getBoolean(key(view), true));
        }
        showClearTime(Recipient.from(this, groupAddress, false).getExpireMessages());
    }

    public void onClick(View view) {
        if (view == rlSwitchSendMsg) {
            // The switch is not flipped here; setSendMessages sets it only once the server has
            // taken the change.
            setSendMessages(!switchSendMsg.isChecked());
        } else if (view == linClearTime) {
            ExpireTimerDialog dialog = new ExpireTimerDialog(this, Recipient.from(this, groupAddress, false).getExpireMessages());
            // The seconds chosen in the dialog go to setClearTime, which updates the label after
            // the server answers.
            dialog.setOnClickListener(this::setClearTime);
            dialog.show();
        } else if (view == tvRightAciton) {
            finish();
        } else {
            Switch target = view == rlSwitchAddMember ? switchAddMember : view == rlSwitchChangeGroup ? switchChangeGroup
                    : view == rlSwitchEditMinemsg ? switchEditMinemsg : view == rlSwitchDelMinemsg ? switchDelMinemsg : switchJoinQrCode;
            target.setChecked(!target.isChecked());
            // Saved at once with apply(), which writes to disk in the background; these switches
            // never reach the server.
            settings.edit().putBoolean(key(target), target.isChecked()).apply();
        }
    }

    private String key(Switch view) {
        // Group address, a colon, then the switch's id entry name: for a group G and a switch with
        // entry name N the key is "G:N", so each group keeps its own settings.
        return groupAddress.serialize() + ":" + getResources().getResourceEntryName(view.getId());
    }

    private void showClearTime(int seconds) {
        // A count of zero or below shows the disabled text instead of a duration.
        tvClearTime.setText(seconds > 0 ? ExpireTimeFormatter.format(this, seconds)
                : getString(R.string.ConversationActivity_disappearing_messages_disabled));
    }

    /** Members may send when the group is not muted for all: the server first, then the group kept here. */
    @SuppressLint("StaticFieldLeak")
    private void setSendMessages(final boolean canSend) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    // The server takes the banned flag, which is the opposite of canSend.
                    AccountManagerFactory.get(MemberGroupSetUpActivity.this).setGroupBanned(groupAddress.serialize(), !canSend);
                    // The local row is written only after the server call returns, as 0 or 1 to
                    // match the check in onCreate.
                    DatabaseFactory.getGroupDatabase(MemberGroupSetUpActivity.this).setBanned(groupAddress.serialize(), canSend ? 0 : 1);
                    // 0 means success; errors come back as string resource ids, which are never 0,
                    // so onPostExecute can tell them apart and show them directly.
                    return 0;
                } catch (PermissionDeniedException e) {
                    return R.string.permission_denied;
                } catch (IOException e) {
                    return R.string.set_failed;
                }
            }

            @Override
            protected void onPostExecute(Integer error) {
                if (error == 0) {
                    switchSendMsg.setChecked(canSend);
                } else {
                    ToastUtil.showToast(MemberGroupSetUpActivity.this, error);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private void setClearTime(final int seconds) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    ApplicationContext.getInstance().getCommunicationModule().provideSignalAccountManager()
                            .setExpirationUpdateTime(groupAddress.serialize(), String.valueOf(seconds));
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    // Only the label changes here; on failure it keeps showing the old time.
                    showClearTime(seconds);
                } else {
                    ToastUtil.showToast(MemberGroupSetUpActivity.this, R.string.connected_failed);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
