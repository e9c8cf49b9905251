/*
 * Lets the user pick a recipient for a pending share session and sends the session to it. onCreate
 * finds the session from the "_handler_code" intent extra and builds a root select page. Chat-list
 * and recent pages are pushed over that page in the content root layout and animated by a
 * PageManager, with pageDepth counting the stacked pages. A pick from a search overlay goes
 * through sendWithConfirmation and then validateAndSend, which rejects some recipients before
 * performSend. performSend either opens the chat with the share attached or sends through the
 * session and then opens the chat; both paths end in finishWithResult.
 */
package com.beltadex.ant.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.beans.ShareContent;
import com.beltadex.ant.chat.clouddisk.MyCloudDiskActivity;
import com.beltadex.ant.events.AppTurnInBackEvent;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chatfile.PreviewAlbumActivity;
import com.beltadex.ant.ui.chatfile.PreviewAudioActivity;
import com.beltadex.ant.ui.chatfile.PreviewDocActivity;
import com.beltadex.ant.ui.pswlock.PswLockActivity;
import com.beltadex.ant.util.FinishActivityManager;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.chat.clouddisk.CloudDiskChecker;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ChatItemEntry;
import com.beltadex.ant.contactshare.ContactShareUtils;
import com.beltadex.ant.components.RecipientPickerView;
import com.beltadex.ant.components.PickerListener;
import com.beltadex.ant.components.PickerOptions;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import com.beltadex.ant.util.DebugFlags;
import com.beltadex.ant.util.OnlineStatusFormatter;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import w.PageManager;

/**
 * Activity for sharing content to a selected recipient.
 */
public class ShareActivity extends PassphraseRequiredActionBarActivity
{
    public static final String TAG = ShareActivity.class.getSimpleName();

    /**
     * Share session resolved from the intent in onCreate. onDestroy releases it only when
     * shareCompleted is true.
     */
    public ContactShareUtils shareSession;

    /**
     * Animates pushed pages in and out and sees touch events first in dispatchTouchEvent; it is
     * null until initializeResources runs.
     */
    public PageManager pageManager;

    /**
     * Root page: each pushed page returns it as its previous page, and it becomes the current page
     * again when that pushed page closes.
     */
    public ShareSelectPage selectPage;

    /**
     * Search overlay now shown, or null. Each onSearchClick sets it, pageListener.onDismiss clears
     * it, and onBackPressed sends back presses to it while it is non-null.
     */
    public RecipientPickerView currentPage;

    /**
     * Count of stacked pages: 1 for the select page alone, plus one per pushed page. onPageClosed
     * lowers it again, and swipe-back and back handling depend on it.
     */
    public int pageDepth;



    /**
     * Listener given to every search overlay; a normal selection and a search-result selection
     * both take the confirmation path.
     */
    public PickerListener pageListener = new PickerListener()
    {
        @Override
        public void onRecipientSelected(Recipient recipient) {
            sendWithConfirmation(recipient);
        }

        @Override
        public void onDismiss() {
            // Clearing the overlay lets onBackPressed reach the pages and the activity again.
            currentPage = null;
        }

        @Override
        public void onSearchResultSelected(Recipient recipient) {
            sendWithConfirmation(recipient);
        }
    };

    @Override
    public void onCreate(Bundle bundle, boolean ready)
    {
        setFrameContentView();

        // A missing extra defaults to -1; when the lookup returns null the activity finishes
        // before any page is built.
        shareSession = ContactShareUtils.getByHandlerCode(getIntent().getIntExtra("_handler_code", -1));
        if (shareSession == null) {
            finish();
            return;
        }

        initializeResources();


        // Closes any open PswLockActivity once the share session is known.
        FinishActivityManager.getInstance().finishActivity(PswLockActivity.class);
    }

    @Override
    public boolean supportSlideBack() {
        // Swipe-back is allowed only while the select page is the only page; with a pushed page on
        // top it is refused.
        if (pageDepth == 1)
            return true;
        else
            return false;
    }


    @Override public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        LogUtil.error(TAG,"onNewIntent()");
        super.onNewIntent(intent);
        // Replaces the stored intent for later getIntent() calls; the share session found in
        // onCreate is not looked up again.
        setIntent(intent);
    }

    /**
     * 后台调用关闭
     */
    @Subscribe
    public void appTurnBackEvent(AppTurnInBackEvent appTurnInBackEvent) {
        // When the app goes to the background and FinishActivityManager has no record of this
        // activity, every activity it tracks is finished.
        if(FinishActivityManager.getInstance().findActivity(this)==null)
        {
            FinishActivityManager.getInstance().finishAllActivity();
        }
    }

    /**
     * 校验接收者后发送；分享内容中有未下载附件的消息时，不发往也不转自地址为 "2" 的联系人。
     */
    public final void validateAndSend(Recipient recipient) {
        // The checks run in order, and each rejection shows a toast and returns without sending.
        if(recipient.isGroupStatus())
        {
            ToastUtil.showToast(ShareActivity.this,R.string.share_group_leave);
            return;
        }
        if (recipient.isBlocked()) {
            // A blocked group is still accepted while the local number is a member of it; only
            // non-members get the toast, and a blocked single contact is always refused.
            if(recipient.isGroupRecipient())
            {
                boolean isExit = DatabaseFactory.getGroupDatabase(ShareActivity.this).isMember(recipient.getAddress().serialize(), PreferenceUtil.getLocalNumber(ShareActivity.this));
                if(!isExit)
                {
                    ToastUtil.showToast(ShareActivity.this,R.string.share_has_blocked);
                    return;
                }
            }else
            {
                ToastUtil.showToast(ShareActivity.this,R.string.view_blocked_title);
                return;
            }
        }
        // Multi-content sessions scan every forward message of every content. A message with
        // undownloaded attachments silently stops the send, with no toast, when the recipient's
        // serialized address or the content's fromAddress equals "2".
        boolean isSingleCase = shareSession.isSingle();
        if (!isSingleCase) {
            int shareContentSize = shareSession.getShareContents().size();
            for (int i = 0; i < shareContentSize; i++) {
                ShareContent shareContent = shareSession.getShareContents().get(i);
                List<ForwardMessage> forwardMessages = shareContent.forwardMessages;
                // A null forwardMessages list counts as empty.
                int forwardMessageSize = forwardMessages == null ? 0 : forwardMessages.size();
                for (int k = 0; k < forwardMessageSize; k++) {
                    ForwardMessage forwardMessage = forwardMessages.get(k);
                    if (forwardMessage.isHasUndownAttachments()) {
                        String recipientType = recipient.getAddress().serialize();
                        if (TextUtils.equals("2", recipientType)) {
                            return;
                        }
                        String shareContentType = shareContent.fromAddress;
                        if (TextUtils.equals("2", shareContentType)) {
                            return;
                        }
                    }
                }
            }
        }

        // Cloud-disk recipients first go through CloudDiskChecker. With setting and network
        // enabled, the send happens now. With setting only, sendToCloudRecipient is stored as
        // MyCloudDiskActivity.pendingAction and that activity opens. Without setting, the
        // checker's message is shown when non-empty and nothing is sent.
        if (recipient.isCloudDisk()) {
            CloudDiskChecker.check(this, (isSetting, isEnableNet, message) -> {
                if (isSetting) {
                    if (isEnableNet) {
                        performSend(recipient);
                    } else {
                        MyCloudDiskActivity.pendingAction = () -> sendToCloudRecipient(recipient);
                        Intent intent = new Intent(ShareActivity.this, MyCloudDiskActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(this, message);
                    }
                }
            });
        } else {
            // 不属于云盘
            performSend(recipient);
        }
    }

    /**
     * Wraps performSend in the boolean-returning form used for pendingAction; it always returns
     * true.
     */
    private boolean sendToCloudRecipient(Recipient cloudContact) {
        performSend(cloudContact);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Short-circuit: if pageManager exists and consumes the touch, normal dispatch is skipped;
        // otherwise the event goes to super.
        return pageManager != null && pageManager.onTouchEvent(e) || super.dispatchTouchEvent(e);
    }

    public final void performSend(final Recipient recipient) {
        // Direct path, for a non-cloud recipient when canForwardDirectly holds: opens the chat,
        // passing the session's hash code, and finishes without sending here. shareCompleted stays
        // false, so onDestroy will not release the session.
        if (!recipient.isCloudDisk() && canForwardDirectly()) {
            OnlineStatusFormatter.openChatWithShare(this, recipient, shareSession.hashCode());
            setResult(RESULT_OK);
            shareCompleted = false;
            finishWithResult();
        } else {
            ProgressDialogUtil.show(this);
            // Looks up the existing chat item for the recipient; when there is none, the thread id
            // passed to send is -1.
            ChatItemEntry entry = DatabaseFactory.getThreadDatabase(getApplicationContext()).getChatItem(recipient);

            // On completion the chat opens and shareCompleted is set so that onDestroy releases
            // the session. On error only the progress dialog closes, and the activity stays open
            // so another recipient can be chosen.
            shareSession.send(ShareActivity.this, recipient, entry == null ? -1 : entry.getThreadId(), -1).subscribe(new ResultObserver<Object>() {
                @Override
                public void onComplete() {
                    ProgressDialogUtil.dismiss();
                    OnlineStatusFormatter.openChat(ShareActivity.this, recipient);

                    setResult(RESULT_OK);
                    shareCompleted = true;
                    finishWithResult();
                }

                @Override
                public void onError(Throwable throwable) {
                    ProgressDialogUtil.dismiss();
                }
            });
        }
    }

    public final void finishWithResult() {
        // 关闭 预览的activity
        FinishActivityManager.getInstance().finishActivity(PreviewAlbumActivity.class);
        FinishActivityManager.getInstance().finishActivity(PreviewDocActivity.class);
        FinishActivityManager.getInstance().finishActivity(PreviewAudioActivity.class);
        // RESULT_OK is set again and finish runs only after those preview screens are closed,
        // whichever send path led here.
        setResult(RESULT_OK);
        finish();
    }

    public final void addChatListPage()
    {
        // Pushes a page as wide as the screen and full height over the select page; onPageClosed
        // below reverses each step of this push.
        final ShareChatListPage page = new ShareChatListPage(this);
        getContentRootLayout().addView(page.getView(), new FrameLayout.LayoutParams(DebugFlags.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        pageDepth++;
        pageManager.setCurrentPage(page);
        // pageManager.slideIn() is deferred to the first global layout of the new view. The listener
        // removes itself, so it runs once.
        page.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                page.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                pageManager.slideIn();
            }
        });

        // On this page, back slides the page out, closing removes its view and restores the select
        // page, and search opens an overlay built with content type 4.
        page.setCallback(new SharePageCallback()
        {
            @Override
            public void onBackClick() {
                pageManager.slideOut();
            }

            @Override
            public void onPageClosed() {
                getContentRootLayout().removeView(page.getView());
                pageDepth--;
                pageManager.setCurrentPage(selectPage);
            }

            @Override
            public PageManager.Page getPreviousPage()
            {
                return selectPage;
            }

            @Override
            public void onSearchClick()
            {
                // The overlay is added on top of every page and stored in currentPage, so a back
                // press closes it first.
                currentPage = new RecipientPickerView(ShareActivity.this, new PickerOptions().setContentTypes(4).setListener(pageListener));
                getContentRootLayout().addView(currentPage.getContentView(), new FrameLayout.LayoutParams(DebugFlags.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    /**
     * Works like addChatListPage, but the layout listener is attached before the view joins the
     * root layout, and the search overlay uses content type 8.
     */
    public final void addRecentPage()
    {
        ShareRecentPage page = new ShareRecentPage(this);

        pageDepth++;
        pageManager.setCurrentPage(page);
        page.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                page.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                pageManager.slideIn();
            }
        });
        getContentRootLayout().addView(page.getView(), new FrameLayout.LayoutParams(DebugFlags.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        page.setCallback(new SharePageCallback()
        {
            @Override
            public void onBackClick() {
                pageManager.slideOut();
            }

            @Override
            public void onPageClosed() {
                getContentRootLayout().removeView(page.getView());
                pageDepth--;
                pageManager.setCurrentPage(selectPage);
            }

            @Override
            public PageManager.Page getPreviousPage()
            {
                return selectPage;
            }

            @Override
            public void onSearchClick()
            {
                currentPage = new RecipientPickerView(ShareActivity.this, new PickerOptions().setContentTypes(8).setListener(pageListener));
                getContentRootLayout().addView(currentPage.getContentView(), new FrameLayout.LayoutParams(DebugFlags.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    /**
     * External shares and single-item sessions never forward directly. A multi-item session
     * forwards directly unless it has exactly one content holding exactly one message marked as
     * new. Example: one content with one isAsNewMessage message gives false; two contents give
     * true.
     */
    public final boolean canForwardDirectly() {
        boolean directly = true;

        if (shareSession.isExternalShare()) {
            return false;
        }

        if (!shareSession.isSingle()) {
            if (shareSession.getShareContents().size() == 1
                    && shareSession.getShareContents().get(0).forwardMessages.size() == 1
                    && shareSession.getShareContents().get(0).forwardMessages.get(0).isAsNewMessage())
                directly = false;
        } else {
            directly = false;
        }
        return directly;
    }

    public final void initializeResources()
    {
        pageManager = new PageManager();
        // The select page's title depends on whether the session holds a single item.
        selectPage = new ShareSelectPage(this, shareSession.isSingle() ? R.string.select_title_i : R.string.select_title_u);

        getContentRootLayout().addView(selectPage.getView(), new FrameLayout.LayoutParams(DebugFlags.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        selectPage.setPageCallback(new SharePageCallback()
        {
            @Override
            public void onChatListClick() {
                addChatListPage();
            }

            @Override
            public void onRecentClick() {
                addRecentPage();
            }

            @Override
            public void onBackClick()
            {
                // Back on the root page finishes the activity at once.
                finish();
            }

            @Override
            public void onSearchClick()
            {
                // The overlay opened from the root page uses content type 12.
                currentPage = new RecipientPickerView(ShareActivity.this, new PickerOptions().setContentTypes(12).setListener(pageListener));
                getContentRootLayout().addView(currentPage.getContentView(), new FrameLayout.LayoutParams(DebugFlags.screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        // Depth and current page are set last, after the select page is attached and wired.
        pageDepth = 1;
        pageManager.setCurrentPage(selectPage);
    }

    public final void sendWithConfirmation(final Recipient recipient)
    {
        // Cloud recipients, and content that cannot be forwarded directly, need confirmation. The
        // prompt is chosen by group versus person and single versus multiple items, then formatted
        // with the recipient's name; every other case goes straight to validateAndSend.
        if (recipient.isCloudDisk() || !canForwardDirectly()) {
            String message = null;
            if (recipient.isGroupRecipient()) {
                message = String.format(getString(shareSession.isSingle() ? R.string.confirm_send_single_to_group_prompt :
                        R.string.confirm_send_multiple_to_group_prompt), recipient.getName());
            } else {
                message = String.format(getString(shareSession.isSingle() ? R.string.confirm_send_single_to_person_prompt :
                        R.string.confirm_send_multiple_to_person_prompt), recipient.getName());
            }

            final ConfirmDialog dialog = new ConfirmDialog(this, message, getString(R.string.ok), getString(R.string.cancel));
            dialog.hideTitle();
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // Confirming still runs every validation check, so a send can still be
                    // rejected after the dialog.
                    validateAndSend(recipient);
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        } else
            validateAndSend(recipient);
    }

    /**
     * Set true only when performSend's send completes; on the direct-forward path it is set false.
     */
    public boolean shareCompleted;

    @Override
    public void onDestroy() {
        LogUtil.error(TAG,"onDestroy()");
        super.onDestroy();
        if (shareSession != null) {
            // The session is released only when it was sent from here.
            if (shareCompleted)
                shareSession.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search overlay first, then the top pushed page, and only then the
        // activity.
        if (currentPage != null) {
            currentPage.onBackPressed();
        } else if (pageDepth > 1) {
            pageManager.slideOut();
        } else {
            super.onBackPressed();
        }
    }
}
