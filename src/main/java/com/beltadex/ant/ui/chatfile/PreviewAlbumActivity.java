/*
 * Shows a conversation's image and video attachments as a swipeable full-screen album and acts on
 * the current item: forward it, delete it locally or for both sides, save it, download it, edit
 * and resend it, or move a video into a floating player. onCreate binds the views, reads the
 * intent extras and checks that the mime type is image, video or location. When an address was
 * given, it loads the thread's album records on a background task and then installs a
 * PreAlbumAdapter at the starting record. The adapter maps pager positions to indexes into
 * mediaRecords, and event handlers shrink that list when other screens report deletions. EventBus
 * messages drive menu visibility, forwarding, deletion and closing, and deletes and sends run on
 * AsyncTask or RxJava io threads before handing network work to job-manager jobs.
 */
package com.beltadex.ant.ui.chatfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.lzf.easyfloat.enums.ShowPattern;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.beans.AtRecord;
import com.beltadex.ant.beans.StickerRecord;
import com.beltadex.ant.components.MediaView;
import com.beltadex.ant.components.viewpager.ExtendedOnPageChangedListener;
import com.beltadex.ant.components.viewpager.HackyViewPager;
import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.database.model.MediaMmsMessageRecord;
import com.beltadex.ant.events.ClosePageEvent;
import com.beltadex.ant.events.PreviewVideoControlEvent;
import com.beltadex.ant.events.ScreenStatusEvent;
import com.beltadex.ant.jobs.DeleteMessageJob;
import com.beltadex.ant.jobs.UpdateTypeMessageJob;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.mms.TempAttachmentManager;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.ui.chatfile.adapter.PreAlbumAdapter;
import com.beltadex.ant.ui.group.controllers.GroupMemberViewHelper;
import com.beltadex.ant.ui.share.ForwardMessage;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;
import com.beltadex.ant.video.PipVideoPlayerView;

import com.beltadex.ant.theme.ThemeColors;
import ui.kit.base.res.layout.InflaterProvider;

import com.beltadex.ant.dialog.ActionDialog;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import app.ant.core.mms.OutgoingMedia;
import app.ant.core.mms.OutgoingMediaWrapper;
import shared.app.core.media.ContentStreams;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.mms.Slide;
import core.mms.VideoLoadRequest;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import app.ant.core.sms.MessageSender;
import app.ant.core.ui.attach.AttachTab;
import app.ant.core.ui.chat.adapter.AttachAdapter;
import app.ant.core.ui.chat.model.AttachRecord;
import app.ant.core.ui.chat.MoreMenuPopup;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import app.ant.core.util.StorageUtil;
import com.beltadex.ant.util.OnlineStatusFormatter;
import com.beltadex.ant.log.LogUtil;
import app.shared.core.util.ImageCompressor;
import app.ant.core.util.TimeUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import app.ant.core.util.MessageDeleter;
import app.ant.core.util.RandomStringUtil;
import com.beltadex.ant.util.DensityUtil2;
import app.ant.core.util.DownloadTask;
import com.beltadex.ant.util.concurrent.ListenableFuture;
import com.beltadex.ant.util.concurrent.SettableFuture;
import com.beltadex.ant.util.rx.ResultObserver;
import app.ant.core.util.task.ProgressTask;
import app.ant.core.logging.LogUtils;
import app.ant.core.permissions.PermissionHelper;
import com.beltadex.ant.contactshare.ContactShareUtils;
import com.beltadex.ant.push.AccountManagerFactory;

import gallery.entity.MediaEntity;

import picker.LubanUtil;
import picker.send.helper.MediaSendHelper;
import picker.config.media.filter.MediaFilterConfig;

import support.ActivityHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.DeleteMessage;
import org.whispersystems.signalservice.internal.push.ReqDeleteMessage;
import org.whispersystems.signalservice.internal.push.UpdateTypeMessage;

/**
 * Implements RecipientModifiedListener so that a change to the recipient of the visible page
 * refreshes the header through updateInfo; onClick serves every button wired in bindViews.
 */
public class PreviewAlbumActivity extends PassphraseRequiredActionBarActivity
    implements RecipientModifiedListener, View.OnClickListener{
    private static final String TAG = PreviewAlbumActivity.class.getSimpleName();
    /**
     * Public and static, so one value is shared by every instance and can be changed from outside;
     * when true, onDestroy leaves this instance registered on the event bus and posts no closing
     * events.
     */
    public static boolean keepAlive = false;

    private Context context;
    private HackyViewPager viewPager;
    private Recipient recipient;
    private TextView dateText;
    private TextView timeText;

    private View prevButton;
    private View nextButton;
    private View footerView;
    private View headerView;
    private View videoControls;
    private View saveButton;
    private View editButton;
    private View pipButton;

    private View actionButton;
    private View menuButton;
    private TextView pageCounter;
    private MoreMenuPopup moreMenu;

    /**
     * when intent is in from attachments list ,set it to true
     */
    private boolean fromAttach;
    /**
     * when it is recording messages ,set it to true
     */
    private boolean isRecording;
    /**
     * form conversion activity ,set it to true
     */
    private boolean fromConversation;

    /**
     * Read from the "left_is_recent" extra and passed to both the media query and the adapter, so
     * the record order and the adapter's position mapping agree.
     */
    private boolean leftIsRecent;
    /**
     * Read from the "size" extra, defaulting to 0 when the extra is absent.
     */
    private long fileSize;

    /**
     * A negative value makes loadMedia open at autoPosition; readIntentExtras resets it to -1 on
     * every create.
     */
    private int restartItem = -1;

    /**
     * Starts as an empty list and is replaced by loadMedia's background step; it is indexed
     * through albumAdapter.getRealPosition, not by raw pager positions.
     */
    private List<MediaDatabase.MediaRecord> mediaRecords;
    /**
     * Starting index returned by getAlbumRecords; onMessageDelete lowers it by one when a record
     * before it is removed.
     */
    private int autoPosition;
    private Uri dataUri;
    private String mimeType;
    /**
     * Filled in loadMedia's background step; onMessageDelete compares it with thread-deletion
     * events, and the edit-send path treats -1 as a new conversation.
     */
    private long threadId;
    private PreAlbumAdapter albumAdapter;
    /**
     * Created last in onCreate because only the edit flow in onClick uses it, to turn edited media
     * entities into slides; its result callback does nothing.
     */
    private TempAttachmentManager tempAttachmentManager;

    @Override
    public void onCreate(Bundle bundle, boolean ready) {
        // Kept so the attachments-overview launch in openAttachsOverview can reach the activity
        // from inside dialog listeners.
        context = this;
        setContentView(R.layout.album);

        ActivityHelper.init(this);
        // Registered before any loading, so events posted while the album loads still arrive; the
        // 1078 handler therefore checks for a missing adapter.
        EventBusUtils.register(this);
        // Must run before readIntentExtras, which hides prevButton, nextButton, saveButton and
        // menuButton when no address was passed and would otherwise hit unbound fields.
        bindViews();
        readIntentExtras();
        // Depends on mimeType and recipient set by the previous step. finish() there only
        // schedules closing, so the method goes on and still starts loadMedia when a recipient
        // exists.
        validateAndLoad();
        tempAttachmentManager = new TempAttachmentManager(this, result -> { });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With keepAlive set, the subscriber stays registered and neither closing event is posted.
        if (!keepAlive) {
            EventBusUtils.unregister(this);
            // Posts a ScreenStatusEvent and a code 1026 message, both carrying true, so listeners
            // elsewhere learn that this screen has closed.
            EventBusUtils.post(new ScreenStatusEvent(true));
            EventBusUtils.post(new EventMessage<Boolean>(1026, true));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveBarActionEvent(EventMessage<Boolean> event) {
        // Only codes 1020 to 1022 are handled here; for each of them the event payload is a
        // Boolean.
        switch (event.getCode()) {
            case 1020: //显示隐藏二级菜单
                // A true payload shows the header and footer, and a false payload hides them
                // together with the video control bar.
                if (event.getData()) {
                    footerView.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.VISIBLE);

                    AttachRecord album = albumAdapter.getAttachRecord(viewPager.getCurrentItem());
                    // The control bar is hidden for video items and shown for every other type, so
                    // opening the menus never puts it over a video page; this reads the adapter,
                    // which exists only after loadMedia finishes.
                    if (album.mimeType.startsWith("video/")) {
                        videoControls.setVisibility(View.GONE);
                    } else {
                        videoControls.setVisibility(View.VISIBLE);
                    }
                } else {
                    footerView.setVisibility(View.GONE);
                    headerView.setVisibility(View.GONE);
                    videoControls.setVisibility(View.GONE);
                }

                break;

            case 1021: //分享
                // Same action as tapping nextButton.
                forwardCurrent();
                break;

            case 1022: //删除
                // Same action as tapping prevButton.
                showDeleteDialog();
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageDelete(EventMessage event) {
        // Takes a raw EventMessage because payload types differ: codes 1078 and 1076 carry a long,
        // and 1075 carries a serialized address string.
        switch (event.getCode()) {
            case 1078:
                if (albumAdapter == null) break;
                // If the deleted message is the one on screen there is nothing left to show, so
                // the screen closes at once; the return also skips the trailing setResult.
                if (albumAdapter.getAttachRecord(viewPager.getCurrentItem()).attachment.getMmsId() == (long)event.getData()){
                    finish();
                    return;
                }else {
                    // Otherwise the matching record is searched for by mms id. Only the first
                    // match is removed, because the loop breaks after it.
                    for (int i = 0; i < mediaRecords.size(); i++) {
                        MediaDatabase.MediaRecord mediaRecord = mediaRecords.get(i);
                        if (mediaRecord.getAttachment().getMmsId() == (long)event.getData()) {
                            // For example, with five records, autoPosition 3 and the removed
                            // record at index 1, autoPosition becomes 2; a removal at or after
                            // autoPosition leaves it unchanged.
                            if (autoPosition > mediaRecords.indexOf(mediaRecord)){
                                autoPosition--;
                            }
                            int targetWillPosition = viewPager.getCurrentItem();
                            // Compares the removed index with the current real position. With real
                            // position 2, removing index 5 lowers the pager target by one, while
                            // removing index 1 keeps it.
                            if (i > albumAdapter.getRealPosition(viewPager.getCurrentItem())){
                                targetWillPosition -= 1;
                            }
                            // The list is edited and the adapter notified before setCurrentItem,
                            // so the pager already has the smaller count when it jumps; false
                            // makes the jump without a scroll animation.
                            mediaRecords.remove(i);
                            albumAdapter.setMediaRecords(mediaRecords);
                            albumAdapter.notifyDataSetChanged();
                            viewPager.setCurrentItem(targetWillPosition, false);
                            break;
                        }
                    }
                }
                break;

            case 1077:
                LogUtil.info(TAG,"onMessageDelete EVENT_MEDIA_DELETE_ALL");
                break;

            case 1076:
                LogUtil.info(TAG,"onMessageDelete EVENT_MEDIA_DELETE_THREAD");
                // Only a deletion of this screen's own thread closes it.
                if (threadId == (long) event.getData()) {
                    setResult(AttachTab.RESULT_DELETED);
                    finish();
                }
                break;

            case 1075:
                // The payload is compared with this screen's recipient address in serialized form;
                // with no recipient, the event is ignored.
                if(recipient != null && TextUtils.equals(recipient.getAddress().serialize(),(String) event.getData())) {
                    setResult(AttachTab.RESULT_DELETED);
                    finish();
                }
                break;

            default:
                break;
        }
        // RESULT_DELETED is set for every event code that reaches here, including the ignored
        // ones; the cases that finish() return their result too.
        setResult(AttachTab.RESULT_DELETED);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands results to PermissionHelper so any request it started can complete.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    @Override
    public boolean supportSlideBack() {
        // Turns off the slide-back gesture for this screen.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses no enter animation and the 200 ms no-change
        // exit animation.
        overridePendingTransition(0, R.anim.no_change_200ms);
    }

    @Override
    public void onPause(){
        super.onPause();
        LogUtils.error("testmediaview", "pause video->" + viewPager.getAdapter());
        // Only once the adapter is installed: the posted event tells video views to stop, because
        // swiping away may have left a video playing.
        if (viewPager.getAdapter() != null) {
            //需要退出播放视频(左右上下滑动界面没退出情况)
            EventBusUtils.post(new PreviewVideoControlEvent(true));
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onModified(Recipient recipient) { updateInfo();}

    @Override
    public void onModifyAvatar(Recipient recipient) {}
    @Override
    public void onBackPressed() {
        // Back first closes an open menu popup and closes the screen only on a later press.
        if (moreMenu != null && moreMenu.isShowing()) {
            moreMenu.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit: //编辑图片
                // The helper opens the editor for the given entities; sendMedias later receives
                // the edited ones and sends each as its own message to this screen's recipient.
                MediaSendHelper editPhotosHelper = new MediaSendHelper(this) {
                    @Override
                    public void sendMedias(List<MediaEntity> editMedias) {
                        LogUtils.debug(TAG, "sendMedias 发送图片");
                        // Shared with buildSlides, which fills it with entities whose files are
                        // missing.
                        HashSet<MediaEntity> filesNotExist = new HashSet<>();
                        // Slides are built and sent on an io thread and observed on the main
                        // thread; completion and error both close the screen, so it closes after
                        // any send attempt.
                        Flowable.create((FlowableEmitter<Integer> emitter) -> {
                            buildSlides(editMedias, filesNotExist, emitter);
                        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new ResultObserver<Integer>() {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        PreviewAlbumActivity.this.finish();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        PreviewAlbumActivity.this.finish();
                                    }
                                });
                    }

                    // Turns each edited entity into a one-slide deck, emitting progress j + 1 (1,
                    // 2, 3 for three items). It sends only when every entity produced a deck; any
                    // missing file or other failure sends nothing.
                    private void buildSlides(List<MediaEntity> editMedias, HashSet<MediaEntity> filesNotExist,
                                             FlowableEmitter<Integer> emitter) throws Exception {
                        List<SlideDeck> slideDecks = new ArrayList<>();
                        for (int j = 0; j < editMedias.size(); j++) {
                            MediaEntity mediaEntity = editMedias.get(j);
                            try {
                                Slide imageSlide;
                                // When privacy enhancement is on for this address, createSlide
                                // gets true as its third argument; otherwise it gets false.
                                if (PreferenceUtil.isPrivacyEnhanced(PreviewAlbumActivity.this.getBaseContext(),
                                        recipient.getAddress().serialize())) {
                                    imageSlide = tempAttachmentManager.createSlide(mediaEntity, false, true);
                                } else {
                                    imageSlide = tempAttachmentManager.createSlide(mediaEntity, false, false);
                                }
                                // A null slide aborts the whole batch with an error.
                                if (imageSlide == null) {
                                    emitter.onError(new Exception());
                                    return;
                                } else {
                                    SlideDeck slidedeck = new SlideDeck();
                                    slidedeck.addSlide(imageSlide);
                                    // Without a recipient there is no one to send to, so the
                                    // emitter completes at once and nothing is sent.
                                    if (recipient == null) {
                                        emitter.onComplete();
                                        return;
                                    }
                                    slideDecks.add(slidedeck);
                                    emitter.onNext(j + 1);
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                // An IOException with message "file_not_exist" is collected and
                                // the loop goes on; any other IOException aborts. For example,
                                // with three entities and the second missing, two decks are built
                                // and one entity is collected.
                                if (TextUtils.equals("file_not_exist", e.getMessage())) {
                                    filesNotExist.add(mediaEntity);
                                } else {
                                    emitter.onError(e);
                                    return;
                                }
                            }
                        }
                        // Missing entities are unchecked and flagged. An edit path is cleared if
                        // one exists; otherwise the compressed copy and the local path are
                        // dropped. The batch then fails with "file_not_exist".
                        if (!filesNotExist.isEmpty()) {//文件不存在报错
                            for (MediaEntity mediaEntity : filesNotExist) {
                                mediaEntity.setChecked(false);
                                if (TextUtils.isEmpty(mediaEntity.getEditPath())) {
                                    LubanUtil.getInstance().removeCompressed(mediaEntity);
                                    mediaEntity.setLocalPath("");
                                } else {
                                    mediaEntity.setEditPath("");
                                }
                                mediaEntity.setFileNotExist(true);
                            }
                            emitter.onError(new Exception("file_not_exist"));
                            return;
                        }

                        // Decks are matched to entities by index, so the counts must be equal
                        // before sending.
                        if (slideDecks.size() != editMedias.size()) { //发送数据和返回数据数量不一致 提示错误
                            emitter.onError(new Exception());
                        } else {
                            for (int i = 0; i < slideDecks.size(); i++) {
                                MediaEntity mediaEntity = editMedias.get(i);
                                // Each deck goes out as a separate message with the trimmed
                                // description or an empty body. The expiry is multiplied by 1000L
                                // as a long, so 30 becomes 30000, and threadId -1 marks the
                                // conversation as new.
                                createSendObservable(false,
                                        TextUtils.isEmpty(mediaEntity.getDescription()) ?
                                                "" : mediaEntity.getDescription().trim(),
                                        recipient,
                                        threadId,
                                        null,
                                        null,
                                        slideDecks.get(i),
                                        Collections.emptyList(),
                                        recipient.getExpireMessages() * 1000L,
                                        -1,
                                        threadId == -1,
                                        0,
                                        false);
                            }
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                List<MediaEntity> editMedias = new ArrayList<>();
                if (albumAdapter == null) break;
                // Looks up the shown record by the adapter's real position. The copy made by
                // createMediaEntity becomes the single entity the editor opens; a null copy means
                // the editor is not opened.
                MediaDatabase.MediaRecord currentRecord = mediaRecords.get(albumAdapter.getRealPosition(viewPager.getCurrentItem()));
                if (currentRecord != null && currentRecord.getAttachment() != null) {
                    MediaEntity mediaEntity = createMediaEntity(getBaseContext(), currentRecord.getAttachment());
                    if (mediaEntity != null) {
                        editMedias.add(mediaEntity);
                        editPhotosHelper.startEdit(editMedias);
                    }
                }
                break;
            case R.id.pip:
                // The floating player needs the overlay permission checked by EasyFloat; with it
                // already granted, the player opens straight away.
                if (com.lzf.easyfloat.permission.PermissionUtils.checkPermission(this)) {
                    showPipVideoPlayer();
                    break;
                }
                // Otherwise permission is requested, and the player opens only if it is granted; a
                // refusal does nothing.
                com.lzf.easyfloat.permission.PermissionUtils.requestPermission(this, new com.lzf.easyfloat.interfaces.OnPermissionResult() {
                    @Override
                    public void permissionResult(boolean hasPermission) {
                        if (hasPermission) {
                            showPipVideoPlayer();
                        }
                    }
                });
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.save_perform:
                // Same real-position lookup as the edit branch, but without the adapter null
                // check.
                MediaDatabase.MediaRecord mediaRecord = mediaRecords.get(albumAdapter.getRealPosition(viewPager.getCurrentItem()));
                if (null != mediaRecord && null != mediaRecord.getAttachment()) {
                    // The progress dialog is shown before the background save and dismissed on
                    // both completion and error.
                    ProgressDialogUtil.show(this);
                    Flowable.create((FlowableEmitter<Boolean> emitter) -> {
                        saveRecordAttachment(mediaRecord, emitter);
                    }, BackpressureStrategy.LATEST)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResultObserver<Boolean>() {
                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    ProgressDialogUtil.dismiss();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ProgressDialogUtil.dismiss();
                                }
                            });
                }
                break;
            case R.id.menu:

                // A new popup is built on each tap; keeping it in moreMenu lets onBackPressed and
                // the item handlers dismiss it.
                moreMenu = new MoreMenuPopup(this);
                final View popupwindow_view = InflaterProvider.from(this, true).getInflater().inflate(R.layout.chatfile_more_menu, null);

                // When the screen was opened from the attachments list, the entry that opens that
                // list is hidden.
                if (fromAttach) {
                    popupwindow_view.findViewById(R.id.open_attachs_list).setVisibility(View.GONE);
                } else {
                    popupwindow_view.findViewById(R.id.open_attachs_list).setOnClickListener(v1 -> {
                        openAttachsOverview(v1);
                    });
                }
                popupwindow_view.findViewById(R.id.delete).setOnClickListener(v1 -> {

                    deleteCurrent(v1);
                });
                popupwindow_view.findViewById(R.id.down_to_tempfile_bt).setOnClickListener(v1 -> {
                    downloadCurrent(v1);
                });
                // Anchored to the menu button inside the content root layout.
                moreMenu.show(popupwindow_view, menuButton, getContentRootLayout());

                break;
            case R.id.next:
                // The view with id next forwards the current item, just as event 1021 does.
                forwardCurrent();
                break;
            case R.id.prev:
                // The view with id prev opens the delete dialog, just as event 1022 does.
                showDeleteDialog();
                break;
            default:
                break;
        }

    }
    private void forwardCurrent() {
        // Returns quietly before the adapter exists; a record without a recipient gets a toast
        // instead.
        AttachRecord currentAlbum = getCurrentAttachment();
        if (currentAlbum == null) {
            return;
        }
        if(currentAlbum.recipient==null){
            ToastUtil.showToast(this,R.string.chatfile_attach_not_exist);
            return;
        }
        ForwardMessage record = new ForwardMessage();
        List<ForwardMessage> selectMessages = new ArrayList<>();
        String relay = null;
        String relayid = null;
        // The full message is looked up by the attachment record's date, used as the message
        // timestamp.
        MessageRecord messageRecord = DatabaseFactory.getMmsSmsDatabase(ApplicationContext.getInstance())
                        .getMessageByTimestamp(currentAlbum.date);
        // 被转发的信息是转发信息  否则就是拥有者信息
        if (!TextUtils.isEmpty(messageRecord.getRelayId())) {
            relay = messageRecord.getRelayName();
            relayid = messageRecord.getRelayId();
        } else {
            // A message that was itself forwarded keeps its original relay. Otherwise, outgoing
            // items credit the local profile and number, and incoming items credit the sender only
            // when the sender has a profile name; in all other cases relay and relayId stay null.
            if (currentAlbum.outgoing) {
                relay = PreferenceUtil.getProfileName(this);
                relayid = PreferenceUtil.getLocalNumber(this);
            }  else if (!TextUtils.isEmpty(currentAlbum.recipient.getProfileName())) {
                relay = currentAlbum.recipient.getProfileName();
                relayid = currentAlbum.recipient.getAddress().serialize();
            }
        }
        record.setRelay(relay);
        record.setRelayId(relayid);
        LogUtil.info(TAG,"relay:"+relay +"relayId:"+relayid);
        record.setMessageId(currentAlbum.attachment.getMmsId());
        record.setMms(true);
        record.setSelectTimeStamp(System.currentTimeMillis());
        selectMessages.add(record);
        // Any transfer state other than done marks the forward as having attachments that were not
        // downloaded.
        boolean hasUndownAttachments = currentAlbum.attachment.getTransferState() != Attachment.TRANSFER_PROGRESS_DONE;
        record.setHasUndownAttachments(hasUndownAttachments);

        // Assumes the message is an MMS media record. Its slide deck is cut down to the slide
        // whose location matches the current attachment; for example, a four-slide album forwards
        // only the one slide on screen.
        SlideDeck slideDeck = ((MediaMmsMessageRecord)messageRecord).getSlideDeck();
        record.setSlideDeck(slideDeck);
        Iterator<Slide> it = slideDeck.getSlides().iterator();
        while (it.hasNext()) {
            Slide slide =it.next();
            if (!currentAlbum.attachment.getLocation().equals(slide.asAttachment().getLocation())) {
                it.remove();
            }
        }
        record.setMessageRecord(messageRecord);
        // Only the expired state takes the confirm path: the record is marked as a new message and
        // forwarded with false as the last argument. Every other state forwards directly with
        // true.
        boolean isUndwonloading = currentAlbum.attachment.getTransferState() == Attachment.TRANSFER_PROGRESS_EXPIRED ? true : false;
        if (isUndwonloading) {
            //附件还没下载
            record.setAsNewMessage(true);
            ConfirmDialog dialog = new ConfirmDialog(
                    getBaseContext(),
                    getBaseContext().getResources().getString(R.string.chatfile_cannot_forward_tips),
                    getBaseContext().getResources().getString(R.string.okay),
                    getBaseContext().getResources().getString(R.string.cancel)
            );
            // The dialog is built from the base context and shown as a system window.
            dialog.useSystemWindow();
            dialog.setListener(
                    new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            // The forward target argument is this screen's recipient address, not
                            // the record's recipient.
                            ContactShareUtils.forwardMessages(
                                    PreviewAlbumActivity.this,
                                    recipient.getAddress().serialize(),
                                    selectMessages, false);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }
            );
            dialog.show();
        } else {
            ContactShareUtils.forwardMessages(this,
                    recipient.getAddress().serialize(), selectMessages, true);

        }
    }

    private void showDeleteDialog() {
        // A synchronized set, because it is later handed to background delete tasks.
        final Set<MessageRecord> messageRecords = Collections.synchronizedSet(new HashSet<>());
        final List<String> attachmentIds = new ArrayList<>();
        AttachRecord currentAlbum = getCurrentAttachment();

        if (currentAlbum == null || currentAlbum.attachment == null) return;

        // Reloads the message that owns the attachment from the MMS table by mms id and takes the
        // first row.
        MessageRecord messageRecord = DatabaseFactory.getMmsDatabase(this).readerFor(DatabaseFactory
                .getMmsDatabase(this).getMessage(currentAlbum.attachment.getMmsId())).getNext();
        // Attachments are identified by their location string throughout the delete paths.
        attachmentIds.add(currentAlbum.attachment.getLocation());

        messageRecords.add(messageRecord);
        // There is always exactly one attachment here, so the singular plural form is chosen.
        String firstLine = getResources().getQuantityString(R.plurals.delete_messages, attachmentIds.size(), attachmentIds.size());

        String secondLine;
        // Failed or pending messages can only be deleted locally. In groups, deleting for others
        // is further limited to the user's own outgoing messages, so an incoming group message
        // offers only the local option.
        boolean canDeleteReceived = !messageRecord.isFailed() && !messageRecord.isPending();
        if (currentAlbum.recipient.isGroupRecipient()) {
            canDeleteReceived = messageRecord.isOutgoing() && !messageRecord.isFailed() && !messageRecord.isPending();
        }
        // Three second lines: local-only when deleting for others is not allowed, a group wording,
        // or a one-to-one wording that names the recipient.
        if (!canDeleteReceived) {
            String deleteOnlyLiner = getResources().getQuantityString(R.plurals
                    .delete_messages_without_receiver, attachmentIds.size(), attachmentIds.size());
            secondLine = deleteOnlyLiner;
        } else if (currentAlbum.recipient.isGroupRecipient()) {
            String deleteBothLiner = getString(R.string.delete_groups_messages);
            secondLine = deleteBothLiner;
        } else {
            String deleteBothLiner = String.format(getString(R.string.delete_message), currentAlbum.recipient.getName());
            secondLine = deleteBothLiner;
        }
        // canDeleteReceived is passed to ActionDialog together with the two text lines; the
        // listener below handles both delete choices.
        ActionDialog dialog = new ActionDialog(this,
                canDeleteReceived,
                firstLine,
                secondLine);
        dialog.setListener(new ActionDialog.DialogActionListener() {
            @Override
            public void onDeleteBoth() {
                // RESULT_DELETED is set and the delete is started before finish();
                // deleteReceivedMessages reads the current attachment synchronously, so it must
                // run first.
                setResult(AttachTab.RESULT_DELETED);
                deleteReceivedMessages(messageRecords, attachmentIds);
                finish();
            }

            @Override
            public void onDeleteSelf() {
                // Same order as onDeleteBoth: the result is set and the local delete started
                // before the screen closes.
                setResult(AttachTab.RESULT_DELETED);
                deleteMessages(messageRecords, attachmentIds);
                finish();
            }

        });
        dialog.show();
    }

    /**
     * Runs on the io thread; an exception thrown by StorageUtil reaches the emitter's error path,
     * and the observer then dismisses the progress dialog.
     */
    private void saveRecordAttachment(MediaDatabase.MediaRecord mediaRecord, FlowableEmitter<Boolean> emitter) throws Exception {
        StorageUtil.saveAttachment(this, mediaRecord.getAttachment());
        emitter.onComplete();
    }

    private void openAttachsOverview(View v) {
        // While recording, leaving for the attachments list needs confirmation; without recording
        // it opens at once and this screen closes.
        if (isRecording) {
            ConfirmDialog dialog = new ConfirmDialog(
                    this,
                    getResources().getString(R.string.chatfile_pop_attach_list_confirm),
                    getResources().getString(R.string.okay),
                    getResources().getString(R.string.cancel)
            );
            dialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.chat_recording_view_send_color));
            dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    ChatAttachsOverviewActivity.launch(context
                            , recipient.getAddress());
                    PreviewAlbumActivity.this.finish();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        } else {
            ChatAttachsOverviewActivity.launch(context
                    , recipient.getAddress());
            finish();
        }

        // The popup is dismissed right away in both branches, even before the confirm dialog is
        // answered.
        moreMenu.dismiss();
    }

    private void closeAndFinish() {
        // Posts a ClosePageEvent with its fixed code before finishing, so other screens subscribed
        // to it can close too.
        EventBusUtils.post(new ClosePageEvent(51421));
        finish();
    }

    private void deleteCurrent(View v) {
        // Removes the attachment from the application, deletes its message through
        // OnlineStatusFormatter, and closes about 500 ms later via closeAndFinish.
        ApplicationContext.getInstance().removeAttachment(mediaRecords.get(albumAdapter.getRealPosition(viewPager.getCurrentItem()))
                .getAttachment().getAttachmentId());
        OnlineStatusFormatter.deleteMessage(this, threadId,
                recipient.getAddress(),mediaRecords.get(albumAdapter.getRealPosition(viewPager.getCurrentItem())).messageId);
        ApplicationContext.getInstance().postDelayedToHandler(() -> closeAndFinish(), 500);
        moreMenu.dismiss();
    }

    private void downloadCurrent(View v) {
        // The menu is dismissed before any check, so it closes even when the download is refused.
        moreMenu.dismiss();
        final MediaDatabase.MediaRecord current = mediaRecords.get(albumAdapter.getRealPosition(viewPager.getCurrentItem()));
        // A record without an attachment gets a toast and no download.
        if (null == current ||
                current.getAttachment() == null) {
            LogUtils.warn(TAG, "No slide with attachable media found, failing nicely.");
            ToastUtil.showToast(this, getResources().getQuantityString(R.plurals.ConversationFragment_error_duplicating_message, 1));
            return;
        }
        // After confirmation, a DownloadTask runs on the shared thread pool with the attachment's
        // uri, content type, message id, file name and size.
        DownloadTask.showConfirmDialog(this, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DownloadTask saveTask = new DownloadTask(PreviewAlbumActivity.this);
                saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new DownloadTask.DownloadParams(current.getAttachment().getDataUri(),
                                current.getAttachment().getContentType(),
                                current.messageId,
                                current.getAttachment().getFileName(), current.getAttachment().getSize()));
            }
        });
    }

    /**
     * True for mime types starting with image/, video/ or location/: "image/png" passes, while
     * "audio/mpeg" and null fail.
     */
    public static boolean isMediaMimeType(String mimetype) {
        if ((mimetype == null) || (!mimetype.startsWith("image/")
                && !mimetype.startsWith("video/") && !mimetype.startsWith("location/"))) {
            return false;
        } else {
            return true;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadMedia() {
        // doInBackground writes threadId, mediaRecords and autoPosition; onPostExecute reads them
        // on the main thread after the background step has finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                threadId = DatabaseFactory.getThreadDatabase(PreviewAlbumActivity.this).getThreadIdFor(recipient);

                // The pair's first value is the starting index and its second value is the ordered
                // record list for this thread and uri.
                Pair<Integer, List<MediaDatabase.MediaRecord>> pair =
                        DatabaseFactory.getMediaDatabase(PreviewAlbumActivity.this)
                                .getAlbumRecords(threadId, dataUri, leftIsRecent);
                mediaRecords = pair.second;
                autoPosition = pair.first;
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The adapter receives the same list object that onMessageDelete later edits
                // before calling setMediaRecords.
                albumAdapter = new PreAlbumAdapter(PreviewAlbumActivity.this,
                        AvatarCacheFactory.with(PreviewAlbumActivity.this),
                        getWindow(),
                        mediaRecords, autoPosition, leftIsRecent);
                viewPager.setAdapter(albumAdapter);
                albumAdapter.setActive(true);

                LogUtil.info(TAG, "init autoPosition :" + autoPosition);

                LogUtil.info(TAG, "init mRestartItem:" + restartItem);
                // A negative restartItem starts at autoPosition; any other value starts at
                // restartItem.
                if(restartItem<0){
                    viewPager.setCurrentItem(autoPosition);
                }else{
                    viewPager.setCurrentItem(restartItem);
                }

                // The counter is one-based: item index 2 of 10 shows "3/10".
                pageCounter.setText((viewPager.getCurrentItem() + 1) + "/" + viewPager.getAdapter().getCount());
                updateInfo();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Runs after loading, after each page selection and when the listened recipient changes.
     */
    private void updateInfo() {
        AttachRecord attach = getCurrentAttachment();
        if (attach != null) {
            // A non-positive date shows the unknown-date text; kk prints the hour as 1 to 24.
            CharSequence dateString = attach.date > 0
                    ? DateFormat.format("yyyy-MM-dd kk:mm:ss", attach.date)
                    : getString(R.string.preview_unknown_date);


            // Outgoing items show a fixed label, and incoming items show the sender's short name,
            // or nothing when the sender is unknown.
            if (attach.outgoing) {
                dateText.setText(getString(R.string.preview_dateString));
            } else {
                if (attach.recipient != null) {
                    dateText.setText(Constant.formatName(attach.recipient.toShortString()));
                } else {
                    dateText.setText("");
                }
            }
            timeText.setText(dateString);
            // Video pages show the picture-in-picture button, tell the adapter which real position
            // holds the video, and hide the control bar.
            if (attach.mimeType.startsWith("video/")) {
                pipButton.setVisibility(View.VISIBLE);
                albumAdapter.setVideoPosition(albumAdapter.getRealPosition(viewPager.getCurrentItem()));
                videoControls.setVisibility(View.GONE);
            } else {
                pipButton.setVisibility(View.GONE);
                // For other types the bars come back only when MediaView.menuVisible is set, so a
                // page change does not reopen menus the user hid.
                if (MediaView.menuVisible) {
                    footerView.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.VISIBLE);
                    videoControls.setVisibility(View.VISIBLE);
                }
            }
        }
        // Without a recipient, forward and delete stay hidden.
        if (recipient == null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fields rather than locals because the float callbacks read them after showPipVideoPlayer
     * returns.
     */
    private int pipWidth = 0;
    private int pipHeight = 0;

    private void showPipVideoPlayer() {
        // Any floating player already on screen is dismissed first, so only one exists.
        if (com.lzf.easyfloat.EasyFloat.isShow(PipVideoPlayerView.class.getSimpleName())) {
            try {
                com.lzf.easyfloat.EasyFloat.dismiss(PipVideoPlayerView.class.getSimpleName(), true);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            com.lzf.easyfloat.EasyFloat.dismiss();
        }
        MediaDatabase.MediaRecord mediaRecord = mediaRecords.get(albumAdapter.getRealPosition(viewPager.getCurrentItem()));
        if (null == mediaRecord || null == mediaRecord.getAttachment()) return;
        // The inline video on the current page is stopped before playback moves to the floating
        // view.
        albumAdapter.stopVideo(albumAdapter.getRealPosition(viewPager.getCurrentItem()));
        // Built on the application context so the floating view can outlive this activity.
        final PipVideoPlayerView pipVideoPlayerView = new PipVideoPlayerView(this.getApplication());
        int dataWidth = mediaRecord.getAttachment().getWidth();
        int dataHeight = mediaRecord.getAttachment().getHeight();
        // 110dp is the smallest side the floating window is given.
        int mWidth = DensityUtil2.dpToPx(110);

        LogUtils.debug(TAG, "PipVideoPlayerView dataWidth" + dataWidth + "dataHeight:" + dataHeight);

        // The elongation test below uses the ratio asp, so only a ratio of at least 2 raises
        // maxLength to 280dp: 2560x1080 gives about 2.37 and qualifies, while 1920x1080 gives
        // about 1.78 and stays at 240dp.
        int maxLength = DensityUtil2.dpToPx(240);
        // Width over height. A square source, such as 1000x1000 at density 3, gives min(720, 1000)
        // = 720 px on each side.
        double asp = (double) dataWidth / (double) dataHeight;
        int maxWidth = Math.max(mWidth, dataWidth);
        if (asp == 1) {//正方形
            pipWidth = Math.min(maxLength, maxWidth);
            pipHeight = pipWidth;
        } else if (asp > 1) {
            //宽图
            if (2 <= asp) {
                //如果特别大 横向
                maxLength = DensityUtil2.dpToPx(280);
            }
            // Wide example at density 3: 1920x1080 gives asp about 1.78, width min(720, 1920) =
            // 720 and height 720 / 1.78 = 405, which stays above the 330 minimum.
            pipWidth = Math.min(maxLength, maxWidth);
            pipHeight = (int) ((double) pipWidth / asp);
            // When the height falls below the minimum, it is raised to 110dp and the width
            // recomputed from the ratio but capped. For example, 4000x1000 at density 3 gives 330
            // high and min(840, 1320) = 840 wide.
            if (pipHeight < mWidth) {

                pipHeight = mWidth;
                pipWidth = (int) Math.min(maxLength, ((double) mWidth * asp));
            }
        } else {
            //高图
            if (asp <= 0.5) {

                //如果特别大 竖向
                maxLength = DensityUtil2.dpToPx(280);
            }
            // Tall example at density 3: 1080x1920 gives height min(720, 1920) = 720 and width 720
            // x 0.5625 = 405.
            pipHeight = Math.min(maxLength, Math.max(mWidth, dataHeight));
            pipWidth = (int) ((double) pipHeight * asp);
            if (pipWidth < mWidth) {
                pipWidth = mWidth;
                pipHeight = (int) Math.min(maxLength, ((double) mWidth / asp));
            }
        }
        // Screen size bounds the horizontal position; the vertical fallback uses the window's
        // visible frame height.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // A saved left edge that would push the window off the right side is pulled in. With a
        // 1080 px screen, a 720 px window and a saved 900, it becomes 360.
        if (PreferenceUtil.getPipX(getApplication()) + pipWidth > metrics.widthPixels) {
            PreferenceUtil.setPipX(getApplication(), metrics.widthPixels - pipWidth);
        }
        // The same check for the bottom edge, but the new top is taken from the visible frame
        // height, not the full screen height.
        if (PreferenceUtil.getPipY(getApplication()) + pipHeight > metrics.heightPixels) {
            PreferenceUtil.setPipY(getApplication(), rect.height() - pipHeight);
        }
        AttachRecord attach = getCurrentAttachment();
        if (null != attach) {
            // The activity's own intent is updated with the current uri, type and size and then
            // handed to the floating view.
            getIntent().setDataAndType(attach.uri, attach.mimeType);
            getIntent().putExtra("size", attach.attachment.getSize());
        }
        pipVideoPlayerView.setIntent(getIntent());
        // Tagged with the view's class name so later isShow, dismiss and getFloatView calls find
        // it; ALL_TIME keeps it on screen after the activity leaves.
        com.lzf.easyfloat.EasyFloat.with(getApplication())
                .setTag(PipVideoPlayerView.class.getSimpleName())
                .setLayout(pipVideoPlayerView)
                .setLocation(PreferenceUtil.getPipX(getApplication()), PreferenceUtil.getPipY(getApplication()))
                .setShowPattern(ShowPattern.ALL_TIME)
                .registerCallbacks(new com.lzf.easyfloat.interfaces.OnFloatCallbacks() {
                    @Override
                    public void show(View view) {
                    }

                    @Override
                    public void dismiss() {
                        // Closing the float releases its player.
                        if (pipVideoPlayerView != null) {
                            pipVideoPlayerView.release();
                        }
                    }

                    @Override
                    public void drag(View view, MotionEvent event) {
                        //拖拽中
                        LogUtils.debug(TAG, "drag x:" + view.getLeft() +
                                " y:" + view.getTop());
                    }

                    @Override
                    public void dragEnd(View view) {
                        //计算显示位置是否超出屏幕，超出时设置为不超出
                        int[] position = new int[2];
                        // Stores where the drag ended. A window reaching the right or bottom edge
                        // is stored as the full screen width or height, and the next
                        // showPipVideoPlayer clamps that back to width minus window size.
                        view.getLocationOnScreen(position);
                        LogUtils.debug(TAG, "dragEnd x:" + (position[0] + pipWidth) +
                                " y:" + (position[1] + pipHeight));
                        if ((position[0] + pipWidth) < metrics.widthPixels - 1) {
                            PreferenceUtil.setPipX(PreviewAlbumActivity.this.getApplication(), position[0]);
                        } else {
                            PreferenceUtil.setPipX(PreviewAlbumActivity.this.getApplication(), metrics.widthPixels);
                        }
                        if ((position[1] + pipHeight) <= metrics.heightPixels - 1) {
                            PreferenceUtil.setPipY(PreviewAlbumActivity.this.getApplication(), position[1]);
                        } else {
                            PreferenceUtil.setPipY(PreviewAlbumActivity.this.getApplication(), metrics.heightPixels);
                        }
                    }

                    @Override
                    public void hide(View view) {
                    }

                    @Override
                    public void createdResult(boolean left, String slop, View view) {
                        int[] position = new int[2];
                        view.getLocationOnScreen(position);
                        if ((position[0] + pipWidth) < metrics.widthPixels - 1) {
                            PreferenceUtil.setPipX(PreviewAlbumActivity.this.getApplication(), position[0]);
                        } else {
                            PreferenceUtil.setPipX(PreviewAlbumActivity.this.getApplication(), metrics.widthPixels);
                        }
                        if ((position[1] + pipHeight) <= metrics.heightPixels - 1) {
                            PreferenceUtil.setPipY(PreviewAlbumActivity.this.getApplication(), position[1]);
                        } else {
                            PreferenceUtil.setPipY(PreviewAlbumActivity.this.getApplication(), metrics.heightPixels);
                        }
                        if (left) {
                            PreviewAlbumActivity.this.finish();
                        }
                    }

                    @Override
                    public void touchEvent(View view, MotionEvent event) {
                        //点击事件
                        LogUtils.debug(TAG, "touchEvent x:" + event.getRawX() +
                                " y:" + event.getRawY());
                    }

                })
                .show();
        // Plays the current attachment's data with its type, size, caption and upload time,
        // passing true as the second argument.
        pipVideoPlayerView.play(new VideoLoadRequest(this.getApplication(),
                mediaRecord.getAttachment().getDataUri(), mediaRecord.getAttachment().getContentType(), mediaRecord.getAttachment().getSize(),
                mediaRecord.getAttachment().getCaption(), mediaRecord.getAttachment().getUploadTimestamp()), true);
        // The computed size is applied to the view's layout params after show.
        ViewGroup.LayoutParams layoutParams = pipVideoPlayerView.getLayoutParams();
        layoutParams.width = pipWidth;
        layoutParams.height = pipHeight;
        // Records the mms id and location of the attachment being played on the floating view.
        pipVideoPlayerView.setMmsId(mediaRecord.getAttachment().getMmsId());
        pipVideoPlayerView.setLocation(mediaRecord.getAttachment().getLocation());
    }

    private void bindViews() {
        footerView = findViewById(R.id.footer);
        headerView = findViewById(R.id.header);
        prevButton = findViewById(R.id.prev);
        nextButton = findViewById(R.id.next);
        videoControls =  findViewById(R.id.control_vediobar);
        dateText = findViewById(R.id.date);
        timeText = findViewById(R.id.time);
        viewPager = findViewById(R.id.pager);

        saveButton = findViewById(R.id.save_perform);
        menuButton = findViewById(R.id.menu);
        pageCounter = findViewById(R.id.counter);
        saveButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        actionButton = findViewById(R.id.album_action);
        actionButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        // The listener is added before any adapter exists; its callbacks check the adapter
        // themselves.
        viewPager.addOnPageChangeListener(new PageChangeListener());

        editButton = findViewById(R.id.edit);
        editButton.setOnClickListener(this);
        pipButton = findViewById(R.id.pip);
        pipButton.setOnClickListener(this);
    }

    /**
     * The mime type comes from the intent's type and may be null; validateAndLoad rejects a null
     * type.
     */
    private void readIntentExtras() {
        // The address arrives as a parcelable extra; without it the screen shows media but loads
        // nothing.
        final Address address =getIntent().getParcelableExtra("address");
        mediaRecords = new ArrayList<>();
        dataUri = getIntent().getData();
        // The intent type is the mime type that validateAndLoad checks.
        mimeType = getIntent().getType();
        fileSize = getIntent().getLongExtra("size", 0);
        leftIsRecent = getIntent().getBooleanExtra("left_is_recent", false);
        fromAttach = getIntent().getBooleanExtra("form_attach", false);
        fromConversation = getIntent().getBooleanExtra("form_conversation", false);
        isRecording = getIntent().getBooleanExtra("is_recording", false);
        restartItem=-1;


        if (address != null) {
            // The recipient comes from the address; a missing address hides forward, delete, save
            // and the menu.
            this.recipient = Recipient.from(this, address, true);
        } else {
            this.recipient = null;
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
        }
        // Opening a video pauses any floating player already on screen.
        if(mimeType != null && mimeType.startsWith("video/")){
            if(com.lzf.easyfloat.EasyFloat.isShow(PipVideoPlayerView.class.getSimpleName())){
                PipVideoPlayerView pipVideoPlayerView = (PipVideoPlayerView) com.lzf.easyfloat.EasyFloat.getFloatView(PipVideoPlayerView.class.getSimpleName());
                pipVideoPlayerView.pause();
            }
        }


    }

    private void validateAndLoad() {
        // A type outside image, video and location shows a toast and closes the screen.
        if (!isMediaMimeType(this.mimeType)) {
            ToastUtil.showToast(getApplicationContext(), R.string.preview_attach_invalid_tip);
            finish();
        }

        // Without a recipient no album is loaded, so the pager has no adapter and
        // getCurrentAttachment returns null.
        if (recipient != null) {
            loadMedia();
        }
    }

    private AttachRecord getCurrentAttachment() {
        // Treats the pager's adapter as an AttachAdapter; before loading finishes there is no
        // adapter, and this returns null.
        AttachAdapter adapter = (AttachAdapter) viewPager.getAdapter();
        if (adapter != null) {
            return adapter.getAttachRecord(viewPager.getCurrentItem());
        }

        return null;
    }

    private class PageChangeListener extends ExtendedOnPageChangedListener {
        @Override
        public void onPageUnselected(int position) {
            // Positions past the record list are ignored.
            if (position >= mediaRecords.size()) return;
            AttachAdapter attachAdapter = (AttachAdapter) viewPager.getAdapter();

            if (attachAdapter != null) {
                AttachRecord attach = attachAdapter.getAttachRecord(position);
                Recipient recipient = attach.recipient;
                if (recipient != null) {
                    recipient.removeListener(PreviewAlbumActivity.this);
                }
                // The page being left stops listening to its recipient and pauses its media.
                attachAdapter.pauseItem(position);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (position >= mediaRecords.size()) return;
            super.onPageSelected(position);
            AttachAdapter attachAdapter = (AttachAdapter) viewPager.getAdapter();
            if (attachAdapter != null) {
                AttachRecord attach = attachAdapter.getAttachRecord(position);
                // A code 1079 message is posted on each valid selection, before the header
                // refresh.
                EventBusUtils.post(new EventMessage(1079));
                Recipient recipient = attach.recipient;
                if (recipient != null) {
                    recipient.addListener(PreviewAlbumActivity.this);
                }
                updateInfo();
            }
            // The counter is updated even when no adapter record was looked up.
            pageCounter.setText((position + 1) + "/" + viewPager.getAdapter().getCount());

        }
    }

    public MediaEntity createMediaEntity(Context context, Attachment attachment){

        // The mime type is derived from the attachment content type, and the copy is named from
        // it.
        String data = ImageCompressor.getMimeType(attachment.getContentType());
        String fileName = attachment.getFileName();
        if (!TextUtils.isEmpty(fileName)) {
            // Only the base name is kept, so "a/b/photo.jpg" becomes "photo.jpg".
            fileName = new File(fileName).getName();
        }
        // An empty name, "." or ".." is replaced by a 32-character UUID without dashes plus the
        // mime type's extension, for example a ".jpg" ending for image/jpeg.
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = UUID.randomUUID().toString().replace("-", "");
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(data);
            if (!TextUtils.isEmpty(extension)) {
                fileName = fileName + "." + extension;
            }
        }

        File dataFile = new File(StorageUtil.getTempDir(context), fileName);
        // An existing temp file with the same name is deleted so the copy starts fresh.
        if (dataFile.exists()) {
            dataFile.delete();
        }

        MediaEntity mediaEntity = null;
        try {
            InputStream in = ContentStreams.openStream(context, attachment.getDataUri());
            // A null stream returns null, and the caller then skips the editor.
            if (in == null) return null;
            RandomStringUtil.copy(in, dataFile);
            mediaEntity = new MediaEntity();
            mediaEntity.setLocalPath(dataFile.getPath());
            mediaEntity.setSize(dataFile.length());
            // Only non-GIF images are classed as images; GIFs and everything else get the video
            // file type.
            if (data.toLowerCase().startsWith("image/") && !data.toLowerCase().startsWith("image/gif")) {
                mediaEntity.setFileType(MediaFilterConfig.getImageType());
            } else {
                mediaEntity.setFileType(MediaFilterConfig.getVideoType());
            }
            mediaEntity.setMimeType(data);
            mediaEntity.setMediaName(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mediaEntity;
    }


    @SuppressLint("StaticFieldLeak")
    private void deleteMessages(final Set<MessageRecord> messageRecords, final List<String> attachmentIds) {
        // Runs under a progress dialog on the thread pool, receiving the message records as
        // varargs.
        new ProgressTask<MessageRecord, Void, Void>(PreviewAlbumActivity.this, R.string.progres_dialog_loading_title, R.string.deleting_message_loading_tip) {
            @Override
            public Void doInBackground(MessageRecord... messageRecords) {
                ReqDeleteMessage reqDeleteMessage = new ReqDeleteMessage();
                ArrayList<DeleteMessage> deleteMessages = new ArrayList<>();
                // Reads the current attachment from the background thread to get the conversation
                // recipient.
                AttachRecord currentAlbum = getCurrentAttachment();
                final Recipient recipient = currentAlbum.recipient;
                String address = PreferenceUtil.getLocalNumber(getContext());
                // Only the first record's slide count is checked: more than one slide removes just
                // the chosen attachments and keeps the message, and a single slide deletes the
                // whole message.
                List<Slide> slides = ((ContactShareRecord)messageRecords[0]).getSlideDeck().getSlides();
                if (slides != null && slides.size() >1) {
                    ArrayList<UpdateTypeMessage.ScratchableLatexDelete> scratchableLatexDelete = new ArrayList<>();
                    for(MessageRecord messageRecord : messageRecords) {
                        UpdateTypeMessage.ScratchableLatexDelete deleteTypeMessage = new UpdateTypeMessage.ScratchableLatexDelete();
                        deleteTypeMessage.setCleanTime(System.currentTimeMillis());
                        // Local deletion sets cleanBoth false, except for the addresses "1" and
                        // "2", which also use the bare address as conversation id.
                        deleteTypeMessage.setCleanBoth(false);

                        if (TextUtils.equals("1", recipient.getAddress().serialize()) || TextUtils.equals("2", recipient.getAddress().serialize())) {
                            deleteTypeMessage.setConvId(recipient.getAddress().serialize());
                            deleteTypeMessage.setCleanBoth(true);
                        } else {
                            // Other conversations combine the local number and the recipient
                            // address, so local A and recipient B give "A:B".
                            deleteTypeMessage.setConvId(PreferenceUtil.getLocalNumber(getContext()) + ":" + recipient.getAddress().serialize());
                        }
                        // The sender is the local number for the addresses "1" and "2" and for
                        // group messages, and the message's recipient address otherwise.
                        if (TextUtils.equals("1", messageRecord.getRecipient().getAddress().serialize()) ||
                                TextUtils.equals("2", messageRecord.getRecipient().getAddress().serialize())) {
                            deleteTypeMessage.setSender(PreferenceUtil.getLocalNumber(getContext()));
                        } else if (messageRecord.getRecipient().isGroupRecipient()) {
                            deleteTypeMessage.setSender(address);
                        } else {
                            deleteTypeMessage.setSender(messageRecord.getRecipient().getAddress().serialize());
                        }
                        deleteTypeMessage.setMsgTime(messageRecord.getTimestamp());
                        deleteTypeMessage.setMsgUUID(messageRecord.getMessageUuid());
                        deleteTypeMessage.setTimestamp(messageRecord.getTimestamp());
                        deleteTypeMessage.setAttachmentIds(attachmentIds);
                        scratchableLatexDelete.add(deleteTypeMessage);
                        //delete messages
                        MessageDeleter.deleteAttachments(ApplicationContext.getInstance(), messageRecord.getId(), attachmentIds);
                    }
                    // All partial deletes go to the server in one update job.
                    sendScratchableDeletes(scratchableLatexDelete);
                } else {
                    for (MessageRecord messageRecord : messageRecords) {

                        // Contact-share records have every attachment location collected and
                        // removed before the row goes.
                        if (messageRecord instanceof ContactShareRecord) {
                            final List<Slide> slides1 = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides();
                            final List<String> attachmentIds1 = new ArrayList<>();
                            for (final Slide slide : slides1) {
                                attachmentIds1.add(slide.asAttachment().getLocation());
                            }
                            if (attachmentIds1.size() > 0) {
                                MessageDeleter.deleteAttachments(getContext(), messageRecord.getId(), attachmentIds1);
                            }

                        }
                        //delete messages
                        if (messageRecord.isMms()) {
                            // The row is deleted from the MMS or SMS table according to the
                            // message kind.
                            DatabaseFactory.getMmsDatabase(PreviewAlbumActivity.this.getBaseContext()).delete(messageRecord.getId());
                        } else {
                            DatabaseFactory.getSmsDatabase(PreviewAlbumActivity.this.getBaseContext()).delete(messageRecord.getId());
                        }
                        // The conversation recipient takes precedence over the message's own
                        // recipient.
                        String msgAddress = null;
                        if (recipient != null) {
                            msgAddress = recipient.getAddress().serialize();
                        } else {
                            msgAddress = messageRecord.getRecipient().getAddress().serialize();
                        }
                        // A group address goes into the group argument; any other address is the
                        // conversation id, with the group left empty.
                        String conversationId = "";
                        if (!Address.fromSerialized(msgAddress).isGroup()) {
                            conversationId = msgAddress;
                            msgAddress = "";
                        }
                        // The first argument is the local number for outgoing messages and the
                        // sender's address otherwise; the third argument is false here and true in
                        // deleteReceivedMessages.
                        DeleteMessage deleteMessage = new DeleteMessage(messageRecord.isOutgoing() ? address : messageRecord.getRecipient().getAddress().serialize(),
                                System.currentTimeMillis(), false,
                                msgAddress,
                                messageRecord.getMessageUuid(),messageRecord.getMessageType(),conversationId,false);
                        deleteMessages.add(deleteMessage);
                    }
                    reqDeleteMessage.setDeleteMessages(deleteMessages);
                    // All DeleteMessage entries are queued as one DeleteMessageJob.
                    ApplicationContext.getInstance().getJobManager().add(new DeleteMessageJob(PreviewAlbumActivity.this.getBaseContext(), reqDeleteMessage));
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageRecords.toArray(new MessageRecord[messageRecords.size()]));
    }

    @SuppressLint("StaticFieldLeak")
    private void deleteReceivedMessages(final Set<MessageRecord> messageRecords, final List<String> attachmentIds) {
        // This part runs on the main thread, which is why it can read the current attachment
        // before finish() takes effect.
        final List<String> uuids = new ArrayList<>();
        ReqDeleteMessage reqDeleteMessage = new ReqDeleteMessage();
        ArrayList<DeleteMessage> deleteMessages = new ArrayList<>();
        final AttachRecord currentAlbum = getCurrentAttachment();
        final Recipient recipient = currentAlbum.recipient;
        boolean isRoot = false;
        boolean sendMessage = true;
        // A group creator may delete others' messages for everyone.
        if (recipient.isGroupRecipient() && GroupMemberViewHelper.isCurrentUserCreator(recipient.getAddress().getId())) {
            isRoot = true;
        }
        for (MessageRecord messageRecord : messageRecords) {
            // A non-creator's incoming group message is skipped with a toast and blocks the whole
            // request.
            if (recipient.isGroupRecipient() && !messageRecord.isOutgoing() && !isRoot) {
                ToastUtil.showToast(getBaseContext(), R.string.Must_delete_all_group_message);
                sendMessage = false;
                LogUtil.info(TAG, "message is not out going");
                continue;
            }
            LogUtil.info(TAG, "handleDeleteWithReciverMessages msgUUid:" + messageRecord.getMessageUuid());
            uuids.add(messageRecord.getMessageUuid());
            String account = "";
            if (messageRecord.isOutgoing()) {
                account = PreferenceUtil.getLocalNumber(getBaseContext());
            } else {
                account = messageRecord.getRecipient().getAddress().serialize();
            }
            String conversionId = "";
            String disCleanTime = "";
            // Addresses without that prefix go into the last string argument, with the conversion
            // id empty; prefixed addresses go into the conversion id.
            if (!recipient.getAddress().serialize().startsWith("__textsecure_group__!")) {
                disCleanTime = recipient.getAddress().serialize();
            } else{
                conversionId = recipient.getAddress().serialize();
            }
            DeleteMessage deleteMessage = new DeleteMessage(account, System.currentTimeMillis(), true,
                     conversionId, messageRecord.getMessageUuid(),messageRecord.getMessageType(),disCleanTime,false);
            deleteMessages.add(deleteMessage);
        }
        reqDeleteMessage.setDeleteMessages(deleteMessages);
        // Any skipped message cancels everything, so nothing is deleted locally or remotely.
        if (!sendMessage) {
            LogUtil.info(TAG, "is not all out going back");
            return;
        }
        LogUtil.info(TAG, "handleDeleteWithReciverMessages messageRecords:" + messageRecords);
        new ProgressTask<MessageRecord, Void, Boolean>(PreviewAlbumActivity.this, R.string.common_waiting, R.string.deleting_message_common_tip) {
            public String errorMessage = "";

            @Override
            public Boolean doInBackground(MessageRecord... messageRecords) {
                try {
                    AccountManagerFactory accountManagerFactory = null;
                    // The account manager is used only by the recipient "2" single-slide path.
                    SignalServiceAccountManager accountManager = accountManagerFactory.createManager(PreviewAlbumActivity.this.getBaseContext());
                    // For recipient "2", a multi-slide message revokes just the chosen
                    // attachments, while a single-slide message is revoked by uuid.
                    if (TextUtils.equals("2", recipient.getAddress().serialize())) {
                        List<Slide> slides =((ContactShareRecord) messageRecords[0]).getSlideDeck().getSlides();
                        if (slides != null && slides.size() > 1) {
                            MessageSender.revokeAttachments(getContext(), recipient, messageRecords[0].getId(),
                                    true, "", false,attachmentIds);
                        } else {
                            accountManager.revokeOneMessageInCloudDisk(recipient.getAddress().serialize(), uuids);
                        }
                    } else {
                        // For other recipients, the same slide-count rule as deleteMessages
                        // applies, but cleanBoth is set true.
                        List<Slide> slides = ((ContactShareRecord)messageRecords[0]).getSlideDeck().getSlides();
                        if (slides != null && slides.size() > 1) {
                            String address = PreferenceUtil.getLocalNumber(getContext());
                            ArrayList<UpdateTypeMessage.ScratchableLatexDelete> scratchableLatexDelete = new ArrayList<>();
                            for(MessageRecord messageRecord : messageRecords) {
                                UpdateTypeMessage.ScratchableLatexDelete deleteTypeMessage = new UpdateTypeMessage.ScratchableLatexDelete();
                                deleteTypeMessage.setCleanTime(System.currentTimeMillis());
                                deleteTypeMessage.setCleanBoth(true);
                                if (TextUtils.equals("1", recipient.getAddress().serialize()) || TextUtils.equals("2", recipient.getAddress().serialize())) {
                                    deleteTypeMessage.setConvId(recipient.getAddress().serialize());
                                    deleteTypeMessage.setCleanBoth(true);
                                } else {
                                    deleteTypeMessage.setConvId(PreferenceUtil.getLocalNumber(getContext()) + ":" + recipient.getAddress().serialize());
                                }

                                if (TextUtils.equals("1", messageRecord.getRecipient().getAddress().serialize()) ||
                                        TextUtils.equals("2", messageRecord.getRecipient().getAddress().serialize())) {
                                    deleteTypeMessage.setSender(PreferenceUtil.getLocalNumber(getContext()));
                                } else if (messageRecord.getRecipient().isGroupRecipient()) {
                                    deleteTypeMessage.setSender(address);
                                } else {
                                    deleteTypeMessage.setSender(messageRecord.getRecipient().getAddress().serialize());
                                }
                               deleteTypeMessage.setMsgTime(messageRecord.getTimestamp());
                               deleteTypeMessage.setMsgUUID(messageRecord.getMessageUuid());
                               deleteTypeMessage.setTimestamp(messageRecord.getTimestamp());
                               deleteTypeMessage.setAttachmentIds(attachmentIds);
                               scratchableLatexDelete.add(deleteTypeMessage);
                                MessageDeleter.deleteAttachments(ApplicationContext.getInstance(), messageRecord.getId(), attachmentIds);
                            }
                            sendScratchableDeletes(scratchableLatexDelete);
                        } else {
                            // The server deletion is queued before local rows and attachments are
                            // removed.
                            ApplicationContext.getInstance().getJobManager().add(new DeleteMessageJob(PreviewAlbumActivity.this.getBaseContext(), reqDeleteMessage));
                            for (MessageRecord messageRecord : messageRecords) {
                                if (messageRecord instanceof ContactShareRecord) {
                                    final List<Slide> slides1 = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides();
                                    final List<String> attachmentIds1 = new ArrayList<>();
                                    for (final Slide slide : slides1) {
                                        attachmentIds1.add(slide.asAttachment().getLocation());
                                    }
                                    if (attachmentIds1.size() > 0) {
                                        MessageDeleter.deleteAttachments(getContext(), messageRecord.getId(), attachmentIds1);
                                    }
                                }
                                if (messageRecord.isMms()) {
                                    DatabaseFactory.getMmsDatabase(PreviewAlbumActivity.this.getBaseContext()).delete(messageRecord.getId());
                                } else {
                                    DatabaseFactory.getSmsDatabase(PreviewAlbumActivity.this.getBaseContext()).delete(messageRecord.getId());
                                }
                            }
                        }
                    }
                } catch (ServiceErrorException e) {
                    // Server errors and time-outs set specific messages; any other IOException
                    // leaves errorMessage empty, so the generic error toast is shown.
                    errorMessage = String.format(
                            PreviewAlbumActivity.this.getBaseContext().getString(R.string.server_error),
                            e.getMessage()
                    );
                    return false;
                } catch (TimeOutException ee) {
                    errorMessage =
                            PreviewAlbumActivity.this.getBaseContext().getString(R.string.time_out);
                    return false;

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            public void onPostExecute(Boolean b) {
                super.onPostExecute(b);
                // Success shows nothing; only failure shows a toast.
                if (!b) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtil.showToast(
                                PreviewAlbumActivity.this.getBaseContext(),
                                errorMessage
                        );
                    } else {
                        ToastUtil.showToast(
                                PreviewAlbumActivity.this.getBaseContext(),
                                R.string.common_type_error
                        );
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageRecords.toArray(new MessageRecord[messageRecords.size()]));
    }

    /**
     * Builds an outgoing media message from the slide deck and sends it in the background.
     */
    @SuppressLint("StaticFieldLeak")
    private ListenableFuture<Void> createSendObservable(boolean forceSms,
                                                  String body, Recipient recipient,
                                                  long threadId,
                                                  AtRecord atRecord,
                                                  StickerRecord stickerRecord, SlideDeck slideDeck
            , List<Contact> contacts, long expiresIn, int subscriptionId
            , boolean isNew, long disappearTimer, boolean isSelfDestruct) {
        // Timestamped now with a fresh random UUID; subscriptionId, expiry, contacts and body come
        // from the caller.
        OutgoingMedia outgoingMedia = new OutgoingMedia(recipient,
                slideDeck, body, TimeUtil.now(), subscriptionId, expiresIn, 0, null, contacts, UUID.randomUUID().toString(), 4,
                SlideDeck.DataType.Normal);
        SettableFuture<Void> future = new SettableFuture<>();


        if (!forceSms) {
            // Wrapped in OutgoingMediaWrapper unless SMS is forced.
            outgoingMedia = new OutgoingMediaWrapper(outgoingMedia);
        }
        // Sticker and mention records are attached as Gson JSON, and stickers also carry their
        // emoji.
        if (null != stickerRecord) {
            Gson gson = new Gson();
            outgoingMedia.setStickerJson(gson.toJson(stickerRecord));
            outgoingMedia.setStickerEmoji(stickerRecord.getEmoji());
        }

        if (null != atRecord) {
            Gson gson = new Gson();
            outgoingMedia.setAtJson(gson.toJson(atRecord));
        }

        final OutgoingMedia finalOutgoingMedia = outgoingMedia;

        // The send runs on an io thread; the future is set only by onNext, so it stays unset if
        // the send throws.
        Flowable.create((FlowableEmitter<Long> emitter) -> {
            sendAttachment(forceSms, recipient, finalOutgoingMedia, threadId, isNew, emitter);
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        future.set(null);
                    }
                });

        return future;
    }

    private void sendAttachment(boolean forceSms, Recipient recipient, OutgoingMedia outgoingMedia,
                                long threadId, boolean isNew, FlowableEmitter<Long> emitter)
            throws Exception {
        // A new conversation first turns on profile sharing with the recipient.
        if (isNew) {
            DatabaseFactory.getRecipientDatabase(this).setProfileSharing(recipient, true);
        }

        // Emits the value returned by MessageSender.send and then completes; the passed callback
        // does nothing.
        emitter.onNext(MessageSender.send(this, outgoingMedia, threadId, forceSms, () -> {
        }));
        emitter.onComplete();

    }

    private void sendScratchableDeletes(ArrayList<UpdateTypeMessage.ScratchableLatexDelete> scratchableLatexDeleteArrayList) {
        UpdateTypeMessage reqDeleteMessage = new UpdateTypeMessage();
        reqDeleteMessage.setScratchableLatexDeleteMessages(scratchableLatexDeleteArrayList);
        // The list is wrapped in an UpdateTypeMessage with update type 21 and queued as an
        // UpdateTypeMessageJob.
        reqDeleteMessage.setUpdateType(21);
        ApplicationContext.getInstance().getJobManager().add(new UpdateTypeMessageJob(getBaseContext(), reqDeleteMessage));
    }
}
