/*
 * Shows a detail screen for an official account: avatar, profile name, verification status, mute
 * and no-disturb state, and entries for attachments, chat-history search, clearing the chat or
 * opening it. onCreate reads the address, thread id and is_to_chat flag from the intent. initViews
 * then builds the recipient and finds the views, bindClicks routes them to onClick, and
 * loadProfile fills them in; onResume runs loadProfile again. Each mute change writes the server
 * through the account manager, then the local recipient row, then redraws the labels through
 * refreshMuteUi. The network work runs in AsyncTasks or an Rx chain, and views are touched only
 * after returning to the main thread.
 */
package com.beltadex.ant.ui.friends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.jobs.RetrieveProfileJob;
import com.beltadex.ant.mms.MmsException;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientFormattingException;
import com.beltadex.ant.search.SearchChatHistoryActivity;
import com.beltadex.ant.ui.ShowAvatarActivity;
import com.beltadex.ant.ui.chatfile.ChatAttachsOverviewActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import app.base.core.ConversationActions;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import app.base.core.ui.dialog.AsyncTaskChain;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.DateFormatUtil;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;

//公众号相关信息
public class OffialAccountDetailActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {

    /**
     * Supplies the locale that refreshMuteUi hands to the date formatter; it is told about
     * onCreate and onResume.
     */
    public final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();


    public ImageView verifiedIcon; //认证图标
    public AvatarImageView avatarView; //头像
    public TextView statusText; //状态
    public TextView nameText; //名称

    public TextView disturbText; //免打扰

    public TextView muteTimeText; //静默时间

    public LinearLayout actionLayout; //底部布局


    public Recipient recipient; //用戶信息
    public View footerView;  //底部分割线

    public View clearButton;

    public Address recipientAddress; //用戶信息

    public Context context;

    /**
     * Thread id from the intent, -1 when the extra is absent; used for history search, deletion
     * and as the fallback in openConversation.
     */
    public long threadId;

    /**
     * When true, initViews shows only the chat button; when false it shows the action layout and
     * the clear button instead.
     */
    public boolean isToChat;

    /**
     * Created in onCreate and used by all three mute writers, always from a background thread, to
     * push the setting to the server.
     */
    public SignalServiceAccountManager accountManager;


    /**
     * Order matters here: recipientAddress must be read before initViews builds the recipient from
     * it, and initViews must run before bindClicks and loadProfile, which use the views and
     * recipient it assigns.
     */
    @Override
    public void onCreate(Bundle bundle, boolean b) {
        setContentView(R.layout.official_account_detail_activity);
        context = this;
        lifecycleHelper.onCreate(this);

        accountManager = AccountManagerFactory.createAccountManager(this);
        //地址
        recipientAddress = getIntent().getParcelableExtra("recipient_address");
        threadId = getIntent().getLongExtra("thread_id", -1);
        isToChat = getIntent().getBooleanExtra("is_to_chat", false);
        initViews();
        bindClicks();
        loadProfile();
    }

    /**
     * First step of the toggleMuteRx chain, ahead of the switch to the io scheduler; it only shows
     * the progress dialog that a later stage of that chain dismisses.
     */
    private void prepareMuteRequest(Long muteTime) throws Exception {
        ProgressDialogUtil.show(this);
    }


    /**
     * Background step of toggleMuteRx. It writes the server, then the local recipient row, then
     * notifies the conversation list. It returns null on IOException, which ends the stream with
     * an error, so the refresh is skipped.
     */
    private Long applyMute(Long time) throws Exception {
        try {
            // The server is written before the local row, so an IOException here leaves the
            // database unchanged; the third argument is the flag that toggleDisturb flips, fixed
            // at 1 here.
            accountManager.setMute(time, recipient.getAddress().serialize(), 1l);
            DatabaseFactory.getRecipientDatabase(this).setMute(recipient, time, 1l);
            DatabaseFactory.getThreadDatabase(this).notifyConversationListListeners();
            return time;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Relies on initViews having assigned avatarView, clearButton and chatButton; both buttons get
     * listeners even though initViews hides one of them.
     */
    public final void bindClicks() {
        avatarView.setOnClickListener(this);
        findViewById(R.id.rl_attachment).setOnClickListener(this); //附件
        findViewById(R.id.rl_search).setOnClickListener(this); //查找聊天记录
        findViewById(R.id.rl_set_disturb).setOnClickListener(this); //免打扰
        findViewById(R.id.rl_mute).setOnClickListener(this); //设置聊天
        clearButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
    }


    /**
     * Flips the no-disturb flag and keeps the current mute-until time: when isNoDisturb() is true
     * the flag sent is 0, otherwise 1.
     */
    @SuppressLint("StaticFieldLeak")
    public final void toggleDisturb() {
        LogUtil.info("OffialAccountDetailActivity", "changeDisturb");
        ProgressDialogUtil.show(this);

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            public Boolean doInBackground(Void... voids) {
                // On IOException the local row is skipped and false is returned, so the labels are
                // not redrawn.
                try {
                    accountManager.setMute(recipient.getMuteeUntil(), recipient.getAddress().serialize(), recipient.isNoDisturb() ? 0l : 1l);
                    DatabaseFactory.getRecipientDatabase(OffialAccountDetailActivity.this).setMute(recipient, recipient.getMuteeUntil(), recipient.isNoDisturb() ? 0l : 1l);
                    DatabaseFactory.getThreadDatabase(OffialAccountDetailActivity.this).notifyConversationListListeners();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                // The dialog is dismissed whether the write succeeded or not.
                ProgressDialogUtil.dismiss();
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    refreshMuteUi();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public final void toggleMuteRx() {
        // The dialog shown in prepareMuteRequest is dismissed in onNext when applyMute returned a
        // time, or in doOnError when it returned null.
        AsyncTaskChain.start(this)
                .doOnNext(this::prepareMuteRequest)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(this::applyMute)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(e -> ProgressDialogUtil.dismiss())
                .subscribe(new ResultObserver<Long>() {
                    @Override
                    public void onNext(Long value) {
                        ProgressDialogUtil.dismiss();
                        if (value != null) {
                            refreshMuteUi();
                        }
                    }
                });
    }

    /**
     * Clears the mute by sending a mute-until of 0 and a flag of 0, so the no-disturb flag is
     * turned off as well; no progress dialog is shown here.
     */
    @SuppressLint("StaticFieldLeak")
    public final void unmuteAll() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... voids) {
                try {
                    accountManager.setMute(0l, recipient.getAddress().serialize(), 0l);
                    DatabaseFactory.getRecipientDatabase(context).setMute(recipient, 0l, 0l);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    refreshMuteUi();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void openChatAttachments() {
        ChatAttachsOverviewActivity.launch(this, recipientAddress);

    }

    /**
     * Adds a RetrieveProfileJob each time it runs, then redraws the header and mute labels from
     * the in-memory recipient. The status text uses the verified string when a verification URL is
     * stored and the unverified one when it is empty.
     */
    public final void loadProfile() {
        ApplicationContext.getInstance().getJobManager().add(new RetrieveProfileJob(ApplicationContext.getInstance(), recipient));
        threadId=getIntent().getLongExtra("thread_id", -1);
        //显示设置
        avatarView.setAvatar(AvatarCacheFactory.with(this), recipient, true);
        nameText.setText(recipient.getProfileName());
        String url = PreferenceUtil.getVerificationUrl(context);
        statusText.setText(getResources().getString(TextUtils.isEmpty(url) ? R.string.tips_unviertify_account : R.string.tips_viertify_account));
        refreshMuteUi();
    }

    /**
     * Visible only when isToChat is true; a click opens the conversation through openConversation.
     */
    public TextView chatButton;

    /**
     * Builds the recipient from recipientAddress, so that field must already be set. The banner
     * uses the same empty-or-not test on the verification URL that loadProfile applies to the
     * status text.
     */
    public final void initViews() {
        recipient = Recipient.from(this, recipientAddress, true);
        avatarView = findViewById(R.id.header_avatar);
        statusText = findViewById(R.id.header_status_text);
        nameText = findViewById(R.id.header_name_text);
        disturbText = findViewById(R.id.tv_disturb); //免打扰设置
        muteTimeText=findViewById(R.id.tv_mute_time);
        chatButton=findViewById(R.id.btn_to_chat);

        actionLayout = findViewById(R.id.ll_action);
        verifiedIcon = findViewById(R.id.iv_account_verified);
        String url = PreferenceUtil.getVerificationUrl(ApplicationContext.getInstance());
        if (!TextUtils.isEmpty(url)) {
            verifiedIcon.setImageResource(R.drawable.banner_qrcode_verified);
        } else {
            verifiedIcon.setImageResource(R.drawable.banner_qrcode_not_verified);
        }

        footerView=findViewById(R.id.v_footer);
        clearButton=findViewById(R.id.rl_clear);
        if(isToChat){
            chatButton.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);

        } else {
            chatButton.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Asks the database whether a thread still has to be created and which thread id belongs to
     * the recipient. If either lookup throws, createThread stays false and the passed threadId is
     * used. The chat button calls this with distributionType 0, and with lastSeen and
     * startingPosition both -1.
     */
    public final void openConversation(final long threadId, final Recipient recipient, final int distributionType, final long lastSeen,
                                  final int startingPosition) {

        boolean createThread = false;
        long recipientThreadId = threadId;

        try {
            // Whether a thread still has to be created; it is sent as is_create_thread.
            createThread = DatabaseFactory.getThreadDatabase(this).shouldCreateThread(recipient);
            recipientThreadId = DatabaseFactory.getMmsDatabase(this).getThreadIdFor(recipient);
        } catch (RecipientFormattingException  e) {
            e.printStackTrace();
        } catch (MmsException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, AntHomeActivity.class);
        intent.putExtra("home_action", 101);

        Bundle mBundle = new Bundle();
        mBundle.putParcelable("address", recipient.getAddress());
        mBundle.putLong("thread_id", recipientThreadId);
        mBundle.putBoolean("is_create_thread", createThread);
        mBundle.putInt("distribution_type", distributionType);
        // Records the launch time in milliseconds.
        mBundle.putLong("timing", System.currentTimeMillis());
        mBundle.putLong("last_seen", lastSeen);
        mBundle.putInt("starting_position", startingPosition);
        intent.putExtras(mBundle);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public final void unmuteChat() {
        unmuteAll();
    }

    /**
     * Picks the mute label in three cases. A recipient that is not muted gets the plain mute
     * string. A muted recipient with a mute-until of -1 gets the always-muted string. Any other
     * mute-until is read as epoch milliseconds and formatted with the locale's date format.
     */
    public final void refreshMuteUi() {
        if (recipient.isMuted()) {

            SimpleDateFormat dateFormat = DateFormatUtil.getDateFormat(context, lifecycleHelper.getCurrentLocale());
            if (recipient.getMuteeUntil() == -1) {
                muteTimeText.setText(getResources().getString(R.string.tips_mute_chat_always));
            } else {
                muteTimeText.setText(String.format(getString(R.string.tips_mute_display_time), dateFormat.format(new Date(recipient.getMuteeUntil()))));
            }
        } else {
            muteTimeText.setText(getResources().getString(R.string.tips_mute_chat));
        }
        disturbText.setText(getString(recipient.isNoDisturb() ? R.string.tips_disturb_open : R.string.tips_disturb_close));
    }


    @Override
    public void onClick(View v) {
        // Returns early on a fast repeated tap, so a double tap does not start two writes or two
        // activities.
        if (DensityUtil2.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.header_avatar: //头像
                Intent avatarIntent = new Intent(this, ShowAvatarActivity.class);
                avatarIntent.putExtra("address", recipient.getAddress().serialize());
                startActivity(avatarIntent);
                break;
            case R.id.rl_attachment: //附件
                openChatAttachments();
                break;

            case R.id.rl_search: //查找聊天记录
                SearchChatHistoryActivity.start(context, threadId, recipient.getAddress().serialize());
                break;

            case R.id.rl_set_disturb: //消息免打扰
                toggleDisturb();
                break;

            case R.id.rl_mute: //设置聊天
                // The row works as a toggle: a muted recipient is unmuted through unmuteAll,
                // otherwise toggleMuteRx runs.
                if (recipient.isMuted()) {
                    unmuteChat();
                } else {
                    toggleMuteRx();
                }
                break;

            case R.id.rl_clear: //删除聊天
                // The screen closes only after the deletion callback reports completion.
                ConversationActions.deleteConversation(this, recipient, threadId, new ConversationActions.ActionCallback() {
                    @Override
                    public void onComplete() {
                        finish();
                    }
                });
                break;
            case R.id.btn_to_chat:
                openConversation(threadId, recipient, 0, -1, -1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.onResume(this);
        // Runs on every resume so the name, status and mute labels show the recipient's current
        // values.
        loadProfile();

    }


}
