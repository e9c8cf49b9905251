/*
 * Renders one image or video attachment of a multi-picture message bubble as a thumbnail that lays
 * itself out, with overlays created on demand for transfer size, play, selection, expiry and an
 * expiration countdown. The constructor calls initView, which builds the thumbnail, wires the
 * download and pause actions, registers a selection listener and then calls bind. bind reads the
 * attachment's transfer state and the derived delivery status to choose which overlays show, and
 * registers progress and expiry listeners on the event bus. Transfer progress is shared between
 * instances through the static transferProgress map keyed by attachment id. When getExpirePercent
 * reaches 1, onExpireTimeUp deletes the attachment or the whole message locally and queues a job
 * that sends the deletion on.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles.multiple_pictures;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.AttachmentId;
import com.beltadex.ant.components.ExpirationTimerView;
import com.beltadex.ant.database.NoSuchMessageException;
import com.beltadex.ant.events.ImageSelectorEvent;
import com.beltadex.ant.events.MessageExpireTimeProgressEvent;
import com.beltadex.ant.events.PartProgressEvent;
import com.beltadex.ant.events.PreviewChatAlbumEvent;
import com.beltadex.ant.events.UnreagisterConversationEventsEvent;
import com.beltadex.ant.jobs.AttachmentDownloadJob;
import com.beltadex.ant.jobs.AttachmentUploadJob;
import com.beltadex.ant.jobs.DeleteMessageJob;
import com.beltadex.ant.jobs.MmsDownloadJob;
import com.beltadex.ant.jobs.UpdateTypeMessageJob;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationTextView;
import com.beltadex.ant.ui.chatfile.PreviewAlbumActivity;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.theme.ThemeColors;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.ImageModel;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ChatItemEntry;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import app.ant.core.ui.conversation.bubble.TransmissionBubbleOperationListener;
import app.ant.core.ui.conversation.expire.timer.AttachmentExpireTimers;
import app.ant.core.ui.conversation.expire.timer.MessageExpireTimers;
import app.lib.core.ui.selection.SelectionEntry;
import com.beltadex.ant.util.DateFormatUtil;
import app.ant.core.util.MessageDeleter;
import com.beltadex.ant.util.PreferenceUtil;
import app.ant.core.util.RandomStringUtil;
import com.beltadex.ant.util.DensityUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.internal.push.DeleteMessage;
import org.whispersystems.signalservice.internal.push.ReqDeleteMessage;
import org.whispersystems.signalservice.internal.push.UpdateTypeMessage;

import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own bubble view (initView sets bubbleView to this), so the pending, cancel,
 * progress and expired calls below run the inherited BaseMultipleTransmissionItemView behaviour.
 */
public class ImageVideoView extends BaseMultipleTransmissionItemView {

    public static final String TAG = ImageVideoView.class.getSimpleName();
    /**
     * Replaced on every bind call; listeners and posted callbacks read whatever message and slide
     * are current when they run.
     */
    public MessageRecord message;
    public Slide         slide;

    /**
     * Set to this instance in initView; the static getBubbleView hands it to the inner listener
     * classes.
     */
    public BaseMultipleTransmissionItemView bubbleView;

    /**
     * Created in bind only for messages with an expiry, and reused across binds while autoDownload
     * is true.
     */
    public ExpireTimeListener expireListener;

    public          RoundImageView    thumbnail;
    public ConversationTextView captionView;
    public TextView sizeView;
    public LinearLayout expirationLayout;
    public ExpirationTimerView expirationTimer;
    public TextView expiredView;
    public ImageView playButton;
    public ImageView selectorView;
    /**
     * Subscriber for PartProgressEvent; bind creates a fresh one unless autoDownload is true and
     * one already exists.
     */
    public PartProgressListener progressListener;
    private ImageSelectorListener selectorListener;
    /**
     * Set in onDetachedFromWindow so that onAttachedToWindow registers selectorListener again only
     * after it was actually removed.
     */
    private boolean selectorListenerDetached;

    /**
     * Last size given to setThumbnailSize; onMeasure sizes the view from these instead of the
     * incoming measure specs.
     */
    public int lastWidth;
    public int lastHeight;

    public int       spacing;
    public int       iconSize;
    public int       selectorSize;
    public int       smallPadding;
    public int       innerPadding;
    public int       sizeViewPadding;
    public int       sizeViewHeight;
    /**
     * Width of sizeView computed by updateSizeText as the text width plus sizeViewPadding on both
     * sides; onMeasure applies it as an exact width.
     */
    public int       sizeViewWidth;
    public boolean   highlighted;
    /**
     * Set by the first highlight request, which applies no animated tint, so that a later
     * highlight(false) knows there is something to clear.
     */
    public boolean   pendingHighlight;
    /**
     * Shared by every instance: attachment id to {bytes transferred, total bytes}. It keeps
     * progress when recycled views are bound again; bind seeds entries and removes them once the
     * transfer finishes or the attachment expires, and PartProgressListener updates the first
     * element.
     */
    public static HashMap<AttachmentId, long[]> transferProgress = new HashMap<>();
    /**
     * Defaults to true; when false, bind resets the progress bar and creates new listeners rather
     * than reusing existing ones.
     */
    public boolean autoDownload       = true;
    public boolean isVideo;
    public boolean isSelector;

    public ImageVideoView(Context context,
                          MessageRecord message,
                          Slide slide,
                          Recipient recipient)
    {
        this(context, null, 0, 0, message, slide, recipient);
    }

    public ImageVideoView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes,
                          MessageRecord message,
                          Slide slide,
                          Recipient recipient)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context, message, slide, recipient);
    }

    /**
     * Order matters: the dimension fields and the thumbnail must exist before bind runs at the
     * end, because bind may create overlays and load the thumbnail. The bubble's download action
     * calls downloadAttachment and its pause action calls pauseTransfer.
     */
    public final void initView(Context context, MessageRecord message, Slide slide, Recipient recipient) {
        this.message = message;
        this.slide = slide;
        this.sizeViewPadding   = DensityUtil2.dp2px(4);
        this.sizeViewHeight    = DensityUtil2.dp2px(17);
        this.smallPadding = DensityUtil2.dp2px(1);
        this.innerPadding = DensityUtil2.dp2px(3);
        this.iconSize = DensityUtil2.dp2px(40);
        this.spacing          = DensityUtil2.dp2px(4);
        this.selectorSize     = DensityUtil2.dp2px(20);

        // The thumbnail starts with FIT_CENTER so placeholder icons are not cropped; loadThumbnail
        // switches to CENTER_CROP once a real image arrives.
        this.thumbnail = new RoundImageView(context);
        this.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.thumbnail.setDisplayType(RoundImageView.DisplayType.ROUND_RECT);
        this.thumbnail.setClickable(true);
        this.thumbnail.setOnClickListener(v -> onThumbnailClicked(context, recipient, v));
        addView(this.thumbnail);
        // Added first; overlays added later are brought in front of it.
        bringChildToFront(this.thumbnail);

        this.bubbleView = this;
        this.bubbleView.setTransmissionBubbleOpeartionListener(new TransmissionBubbleOperationListener() {
            @Override
            public void onDownload() {
                downloadAttachment();
            }

            @Override
            public void onPause() {
                pauseTransfer();
            }
        });
        // Starts from a cleared state (cancel and progress handling given false, progress reset,
        // no pending view, not expired) before bind applies the real state.
        setTransferUiState(false);
        this.bubbleView.hidePendingView(false);
        this.bubbleView.setExpired(false);

        EventBusUtils.unregister(progressListener);
        // This listener is removed by its own UnreagisterConversationEventsEvent handler,
        // and while the view is detached from the window.
        selectorListener = new ImageSelectorListener();
        // Stays registered for the view's lifetime; the detach and attach handlers remove and
        // re-add it.
        EventBusUtils.register(selectorListener);
        bind(message, slide);
    }

    public void onTransferStarted() {}
    public void onTransferInProgress() {}
    public void onTransferFailed() {}

    public void setContentText(final CharSequence body) {
    }

    /**
     * Loads the slide's thumbnail URI through Glide with the application context, caching with
     * DiskCacheStrategy.ALL and first requesting a version at 0.1 of full size. Until a resource
     * arrives, the placeholder is a video or an image icon, chosen by slide.hasVideo(). With no
     * thumbnail URI, the placeholder is set directly and Glide is not used.
     */
    public final void loadThumbnail(Slide slide, ImageVideoView view) {
        view.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LogUtil.error(TAG, "load thumb-----------------------" + slide.getThumbnailUri());
        if (slide.getThumbnailUri() != null) {
            Glide.with(ApplicationContext.getInstance())
                    .load(new ImageModel.UriImageModel(slide.getThumbnailUri()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.1f)
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false, so Glide still applies the result or error
                        // to the target itself. They only switch the scale type: FIT_CENTER keeps
                        // the placeholder whole after a failure, and CENTER_CROP fills the frame
                        // with the real image.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            LogUtil.error(TAG, "load thumb err-----------------------" + slide.getThumbnailUri());
                            if (e != null) {
                                e.printStackTrace();
                            }
                            view.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtil.error(TAG, "load thumb succ-----------------------" + slide.getThumbnailUri());
                            view.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            return false;
                        }
                    })
                    .placeholder(slide.hasVideo() ? ThemeColors.getInstance().getDrawable(R.drawable.palette_video_placeholder)
                            : ThemeColors.getInstance().getDrawable(R.drawable.ic_image_2))
                    .into(view.thumbnail);
        } else {
            // Same placeholder choice as the Glide path, set synchronously.
            view.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.thumbnail.setImageDrawable(slide.hasVideo() ? ThemeColors.getInstance().getDrawable(R.drawable.palette_video_placeholder)
                    : ThemeColors.getInstance().getDrawable(R.drawable.ic_image_2));
        }
    }


    private void onThumbnailClicked(Context context, Recipient recipient, View view) {
        openPreviewAlbum(context, recipient);
    }

    /**
     * Called once expiry progress reaches 100%. Returns early when the database has no attachment
     * for this slide. With more than one attachment in the message, only this one is removed,
     * locally and through an UpdateTypeMessage. With a single attachment, the whole message is
     * deleted and a DeleteMessage request is queued.
     */
    public final void onExpireTimeUp(Slide getSlide) {
        Attachment attachment = DatabaseFactory.getAttachmentDatabase(getContext()).getAttachment(getSlide.asAttachment().getAttachmentId());
        if (attachment == null) {
            LogUtil.debug(TAG,"onExpireTimeUp slide null");
            return;
        }

        // Counts attachments from the database rather than the slide deck, so attachments deleted
        // earlier are not counted.
        int size = DatabaseFactory.getAttachmentDatabase(getContext()).getAttachmentsForMessage(message.getId()).size();
        LogUtil.debug(TAG, "onExpireTimeUp slide size:" + size+" getAddress:"+this.message.getRecipient().getAddress().getId());
        ArrayList<String> attachmentLocations = new ArrayList<>();
        attachmentLocations.add(getSlide.asAttachment().getLocation());
        if (size > 1) {
            // A single ScratchableLatexDelete entry carries this attachment's location, the
            // message timestamp and UUID, the current time as clean time, and cleanBoth false.
            ArrayList<UpdateTypeMessage.ScratchableLatexDelete> deletes = new ArrayList<>();
            UpdateTypeMessage.ScratchableLatexDelete delete = new UpdateTypeMessage.ScratchableLatexDelete();
            delete.setCleanTime(System.currentTimeMillis());
            delete.setCleanBoth(false);
            delete.setMsgTime(message.getTimestamp());
            // Group chat: the conversation id is the group address, and the sender is the local
            // number for outgoing messages, else the group recipient's id. Direct chat: the sender
            // is the peer, and the conversation id is the local number, a colon and the peer id;
            // for example, local "A" and peer "B" give "A:B".
            if (message.getRecipient()!=null&&message.getRecipient().isGroupRecipient()){
                delete.setConvId(message.getRecipient().getAddress().getId());
                if (message!=null&&message.isOutgoing()){
                    delete.setSender(PreferenceUtil.getLocalNumber(getContext()));
                }else {
                    delete.setSender(message.getRecipient().getAddress().getId());
                }
            } else {
                delete.setSender(message.getRecipient().getAddress().getId());
                delete.setConvId(((PreferenceUtil.getLocalNumber(getContext()) + ":") + message.getRecipient().getAddress().getId()));
            }
            delete.setMsgUUID(message.getMessageUuid());
            delete.setTimestamp(message.getTimestamp());
            delete.setAttachmentIds(attachmentLocations);
            deletes.add(delete);
            // The local attachment deletion happens right away; the remote update runs later as a
            // queued job.
            MessageDeleter.deleteAttachments(ApplicationContext.getInstance(), message.getId(), attachmentLocations);
            UpdateTypeMessage updateTypeMessage= new UpdateTypeMessage();
            updateTypeMessage.setScratchableLatexDeleteMessages(deletes);
            updateTypeMessage.setUpdateType(21);
            ApplicationContext.getInstance().getJobManager().add(new UpdateTypeMessageJob(getContext(), updateTypeMessage));
        }else {
            ReqDeleteMessage reqDeleteMessage = new ReqDeleteMessage();
            ArrayList<DeleteMessage> deleteMessages = new ArrayList<>();
            if (attachmentLocations.size() > 0) {
                MessageDeleter.deleteAttachments(getContext(), message.getId(), attachmentLocations);
            }
            // Failures deleting from the MMS or SMS table are swallowed, so the remote
            // DeleteMessage is still queued.
            try {
                if (message.isMms()){
                    DatabaseFactory.getMmsDatabase(getContext()).delete(message.getId());
                }else {
                    DatabaseFactory.getSmsDatabase(getContext()).delete(message.getId());
                }
            } catch (Exception exception) {
            }

            // The thread record decides whether the group id is sent; for a direct chat that field
            // is an empty string. The sender is the local number for outgoing messages, otherwise
            // the recipient id.
            ChatItemEntry messageRecord = DatabaseFactory.getThreadDatabase(getContext()).getThreadRecord(this.message.getThreadId());
            deleteMessages.add(new DeleteMessage(this.message.isOutgoing() ? PreferenceUtil.getLocalNumber(getContext()) : this.message.getRecipient().getAddress().getId(),
                    System.currentTimeMillis(), false, messageRecord.getRecipient().isGroupRecipient() ? messageRecord.getRecipient().getAddress().getId() : ""
                    , this.message.getMessageUuid(), this.message.getMessageType(), "", false));
            reqDeleteMessage.setDeleteMessages(deleteMessages);
            ApplicationContext.getInstance().getJobManager().add(new DeleteMessageJob(getContext(), reqDeleteMessage));
            LogUtil.debug(TAG,"onExpireTimeUp sender:"+ (this.message.isOutgoing() ? PreferenceUtil.getLocalNumber(getContext()) : this.message.getRecipient().getAddress().getId()));
        }
    }

    /**
     * Acts only once the slide has a URI and its transfer state is TRANSFER_PROGRESS_DONE; taps
     * before that do nothing. The intent goes out on the event bus as a PreviewChatAlbumEvent
     * rather than being started here. It carries read-URI permission and the message's direction,
     * timestamp and size as extras.
     */
    public final void openPreviewAlbum(Context context, Recipient recipient) {
        if (slide!=null && slide.getUri()!=null && slide.getTransferState() == Attachment.TRANSFER_PROGRESS_DONE) {
            Intent previewAlbumIntent = new Intent(context, PreviewAlbumActivity.class);
            previewAlbumIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            previewAlbumIntent.setDataAndType(slide.getUri(), slide.getContentType());
            previewAlbumIntent.putExtra("address",recipient.getAddress());
            previewAlbumIntent.putExtra("outgoing",message.isOutgoing());
            previewAlbumIntent.putExtra("date", message.getTimestamp());
            previewAlbumIntent.putExtra("size", slide.asAttachment().getSize());
            previewAlbumIntent.putExtra("form_conversation", true);
            previewAlbumIntent.putExtra("left_is_recent", false);
            EventBusUtils.post(new PreviewChatAlbumEvent(previewAlbumIntent));
        }
    }

    /**
     * Reapplies all state for a message and slide pair, which may differ on each call when the
     * view is reused. The expire listener is unregistered first so that the registration at the
     * end starts from a removed listener. Expiry progress and timers are refreshed before overlays
     * are chosen. Only ContactShareRecord messages with an attachment get transfer overlays; other
     * messages get a cleared state.
     */
    public void bind(MessageRecord message, Slide getSlide) {
        this.slide = getSlide;
        this.message = message;
        EventBusUtils.unregister(expireListener);
        updateExpireTimeProgress();
        this.updateExpireTimers();
        if (message instanceof ContactShareRecord) {
            if (getSlide == null || getSlide.asAttachment() == null) {
                return;
            }

            //选择器
            if (message.getSelectedItems() != null) {
                // Selected when any selection entry equals a new SelectionEntry built from this
                // message and slide.
                boolean isSelected = false;
                for (SelectionEntry selectionEntry : message.getSelectedItems()) {
                    if (selectionEntry.equals(new SelectionEntry(message, getSlide))) {
                        isSelected = true;
                        break;
                    }
                }

                if (selectorView != null) {
                    selectorView.setSelected(isSelected);
                }
            }
            this.bubbleView.setExpired(false);
            // True only while autoDownload is on and transferProgress already tracks this
            // attachment, that is, when an earlier bind or progress event recorded it.
            boolean pendingTransfer = (autoDownload && transferProgress.containsKey(slide.asAttachment().getAttachmentId()));//是否在下载
            if (!message.isDeleted()) {
                switch (getSlide.asAttachment().getTransferState()) {
                    case 0:
                        // With no local data and a derived delivery status below 2 (0 or 1 as
                        // computed by getDeliveryStatus), the thumbnail loads and the progress
                        // view is told false; otherwise the finished-transfer branch runs.
                        if (slide.asAttachment().getDataUri() == null && getDeliveryStatus() < 2) {
                            reloadThumbnail();
                            bubbleView.showProgressView(false);
                        } else {
                            //完成传输的消息
                            this.bubbleView.hidePendingView(false);
                            // When a transfer was tracked, the bar first shows 0.96, and
                            // refreshLoadingState applies the final state 100 ms later.
                            if (pendingTransfer) {
                                this.bubbleView.setProgress(0.96f);
                                postDelayed(this::refreshLoadingState, 100);
                            } else {
                                setTransferUiState(pendingTransfer);
                                reloadThumbnail();
                            }
                            // Removing the entry means a later bind no longer treats this
                            // attachment as transferring.
                            transferProgress.remove(slide.asAttachment().getAttachmentId());
                        }
                        updateExpireTimers();
                        break;
                    case 1:
                    case 5:
                    case 6:
                        //接受或发送中的消息
                        pendingTransfer = pendingTransfer || (autoDownload && !transferProgress.containsKey(slide.asAttachment().getAttachmentId()));
                        // After the line above, pendingTransfer equals autoDownload: with
                        // autoDownload on, tracked or not, it becomes true; with it off, it was
                        // already false and stays false.
                        this.bubbleView.hidePendingView(pendingTransfer);
                        if(!autoDownload){
                            this.bubbleView.resetProgress();
                        }
                        // With a known size, the progress pair comes from the shared map, or is
                        // seeded from the attachment's transmission size and the slide's file
                        // size. The bar shows 95% of the real fraction: 500 of 1000 bytes gives
                        // 500*0.95/1000 = 0.475, leaving room for the later jump to 0.96.
                        if (slide.asAttachment().getSize() > 0) {
                            long[] progress ;
                            if(transferProgress.containsKey(slide.asAttachment().getAttachmentId())){
                                progress = transferProgress.get(slide.asAttachment().getAttachmentId());
                            }else {
                                progress = new long[]{slide.asAttachment().getTransmissionSize(), slide.getFileSize()};
                                transferProgress.put(slide.asAttachment().getAttachmentId(),progress);
                            }
                            bubbleView.setProgress(progress[0]*0.95f/progress[1]);
                            updateSizeLabel(progress[0], progress[1]);

                        }
                        onTransferStarted();
                        this.bubbleView.showProgressView(pendingTransfer);
                        this.bubbleView.showCancelView(pendingTransfer);
                        // A new PartProgressListener replaces the old one when autoDownload is off
                        // or none exists; with autoDownload on, the existing one is registered
                        // again.
                        if (!autoDownload || progressListener == null) {
                            progressListener = new PartProgressListener();
                        }
                        EventBusUtils.register(progressListener);

                        break;
                    // In this state and in the failed state below, the pending view is shown when
                    // pendingTransfer is true, and the size label shows transmitted against total
                    // bytes.
                    case 2:
                        setTransferUiState(pendingTransfer);
                        if (getSlide.asAttachment().getSize() > 0) {
                            updateSizeLabel(getSlide.asAttachment().getTransmissionSize(), getSlide.asAttachment().getSize());
                        }
                        onTransferInProgress();
                        this.bubbleView.showPendingView(pendingTransfer);
                        break;
                    case 3:
                        //接受或发送失败后的消息
                        LogUtil.debug(TAG,"TRANSFER_PROGRESS_FAILED");
                        setTransferUiState(pendingTransfer);
                        if (slide.asAttachment().getSize() > 0) {
                            updateSizeLabel(getSlide.asAttachment().getTransmissionSize(), getSlide.asAttachment().getSize());
                        }
                        onTransferFailed();
                        this.bubbleView.showPendingView(pendingTransfer);
                        break;
                    // For this state, the progress entry is dropped, the expired overlay is shown,
                    // the size label fades out and the expiry timers are re-added.
                    case 4:
                        //过期的消息
                        setTransferUiState(false);
                        bubbleView.hidePendingView(pendingTransfer);
                        transferProgress.remove(slide.asAttachment().getAttachmentId());
                        this.bubbleView.setExpired(true);
                        hideSizeText();
                        this.updateExpireTimers();
                        break;
                }
            } else {
                //删除的消息
                setTransferUiState(false);
                // Deleted messages get the same cleared state as non-media messages: no transfer
                // overlays and no expired overlay.
                bubbleView.hidePendingView(false);
                this.bubbleView.setExpired(false);
            }

        } else {
            setTransferUiState(false);
            this.bubbleView.hidePendingView(false);
            this.bubbleView.setExpired(false);
        }

        // Registers for expiry ticks only for messages that expire; those ticks drive
        // updateExpireTimeProgress, which eventually calls onExpireTimeUp.
        if (message.getExpiresIn() > 0) {
            if (!autoDownload || expireListener == null) {
                expireListener = new ExpireTimeListener();
            }
            EventBusUtils.register(expireListener);
        }

    }

    /**
     * Stores the size that onMeasure reads. requestLayout runs only when the width or height
     * changed, so repeated binds with the same size skip a layout pass.
     */
    public void setThumbnailSize(int width, int height) {
        boolean sizeChanged = (lastWidth != width || lastHeight != height);
        lastWidth = width;
        lastHeight = height;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        thumbnail.setLayoutParams(params);

        if (sizeChanged) requestLayout();
    }

    /**
     * Non-empty text updates sizeView in place if it is visible. Otherwise it creates sizeView on
     * first use (12dp white text on the size background, height sizeViewHeight) or unhides it,
     * sets the text and optionally fades it in over 50 ms. Empty or null text hides an existing
     * sizeView, fading it out when animate is true.
     */
    public void setSizeText(@Nullable CharSequence sizeText, boolean animate) {
        if (!TextUtils.isEmpty(sizeText)) {
            if (sizeView != null && sizeView.getVisibility() == VISIBLE) {
                updateSizeText(sizeText);
            } else {
                if (sizeView == null) {
                    sizeView = new TextView(getContext());
                    // 设置文本字体号
                    sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    sizeView.setTextColor(Color.WHITE);
                    sizeView.setBackground(ContextCompat.getDrawable(getContext(), com.beltadex.ant.R.drawable.transmission_size_background));
                    sizeView.setGravity(Gravity.CENTER);
                    // The zero width here is not what is drawn; onMeasure measures sizeView with
                    // sizeViewWidth.
                    sizeView.setLayoutParams(new ViewGroup.LayoutParams(0, sizeViewHeight));
                    addView(sizeView);
                } else {
                    sizeView.setVisibility(VISIBLE);
                }

                //设置尺寸文本
                updateSizeText(sizeText);
                if (animate) {
                    ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(sizeView, ALPHA, 0.0f, 1.0f).setDuration(50);
                    fadeInAnim.start();
                }
            }
        } else if (sizeView != null) {
            // Already hidden, so there is nothing to fade.
            if (sizeView.getVisibility() == GONE) return;
            if (animate) {
                Animator fadeAnim = ObjectAnimator.ofFloat(sizeView, ALPHA, 1.0f, 0.0f).setDuration(50);
                // Hiding and clearing run on both end and cancel, so an interrupted fade still
                // leaves the view GONE with no text.
                fadeAnim.addListener(new AnimatorListenerAdapter() {
                    private void hideSizeView() {
                        sizeView.setVisibility(GONE);
                        sizeView.setText(null);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hideSizeView();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        hideSizeView();
                    }
                });
                fadeAnim.start();
            } else {
                sizeView.setVisibility(GONE);
                sizeView.setText(null);
            }
        }
    }

    /**
     * MMS notifications are fetched with MmsDownloadJob. Other attachments are first set to
     * transfer state 1 in the database, the state that bind renders with the progress and cancel
     * views, and then queued for AttachmentDownloadJob.
     */
    public void downloadAttachment() {
        if (message.isMmsNotification()) {
            //下载mms
            ApplicationContext.from(getContext().getApplicationContext()).getJobManager().add(new MmsDownloadJob(getContext().getApplicationContext(),
                    message.getId(),
                    message.getThreadId(),
                    false));
        } else {
            DatabaseFactory.getAttachmentDatabase(getContext().getApplicationContext()).setTransferState(message.getId(),slide.asAttachment(),1);
            //下载文件
            ApplicationContext.from(getContext().getApplicationContext()).getJobManager().add(new AttachmentDownloadJob(getContext().getApplicationContext(),
                    message.getId(),
                    slide.asAttachment().getAttachmentId(), true));
        }
    }

    /**
     * Outgoing attachments without a digest are treated as uploads. The attachment is stored in
     * AttachmentUploadJob.sPauseAttach, a started or pending transfer task is removed, and the
     * media message is deleted when its slide deck has no attachments, otherwise marked paused.
     * Everything else is treated as a download and added to the download job's pause list.
     */
    public void pauseTransfer() {
        final Attachment attachment = this.slide.asAttachment();
        if (message.isOutgoing() && attachment.getDigest() == null) {
            //发送上传文件
            AttachmentUploadJob.sPauseAttach = attachment;
            if(attachment.getTransferState() ==Attachment.TRANSFER_PROGRESS_STARTED||attachment.getTransferState() ==Attachment.TRANSFER_PROGRESS_PENDING){
                DatabaseFactory.getAttachmentDatabase(getContext()).removeTransferTask(attachment.getAttachmentId());
            }
            try {
                // The media message is cast to ContactShareRecord; a NoSuchMessageException for a
                // missing message is only printed.
                if(((ContactShareRecord)DatabaseFactory.getMmsDatabase(getContext()).getMediaMessage(message.getId())).getSlideDeck().asAttachments().isEmpty()){
                    DatabaseFactory.getMmsDatabase(getContext()).delete(message.getId());
                }else {
                    DatabaseFactory.getMmsDatabase(getContext()).markAsPaused(message.getId());
                }
            } catch (NoSuchMessageException exception) {
                exception.printStackTrace();
            }
        } else {
            //接受下载文件
            AttachmentDownloadJob.addPauseAttachment(attachment.getAttachmentId());
        }
    }


    /**
     * Hides the size label, sets the play overlay from hasPlayOverlay and reloads the image.
     */
    public final void reloadThumbnail() {
        setSizeText(null, true);
        setIsVideo(slide.hasPlayOverlay());
        loadThumbnail(slide, this);
    }

    /**
     * A positive transferred size shows transferred/total, or only the total after a failure. With
     * nothing transferred, the label shows the total and, when the attachment expires within three
     * days, the remaining time as well.
     */
    public void updateSizeLabel(long transferredSize, long totalSize) {
        if (transferredSize > 0) {
           if (slide.asAttachment().getTransferState() == Attachment.TRANSFER_PROGRESS_FAILED){
               setSizeText(RandomStringUtil.formatSize(totalSize),true);
           }else {
               String content = RandomStringUtil.formatSize(transferredSize) + "/" + RandomStringUtil.formatSize(totalSize);
               setSizeText(content, true);
           }
        } else {
            // Milliseconds left from the server-adjusted current time to the attachment's expiry
            // timestamp. The limit 3*24*3600*1000 = 259,200,000 ms is three days and fits in an
            // int. A zero or negative remainder falls back to the total size alone.
            long mills = (slide.asAttachment().getExpirTimestamp() - Constant.getServerTime(System.currentTimeMillis()));
            if (mills <= 3*24*3600*1000 && mills > 0) {
                String city = DateFormatUtil.formatRemainingTime(ApplicationContext.getInstance(), mills);
                String detailsContent = RandomStringUtil.formatSize(totalSize) + " " + city;
                SpannableString spannableString = new SpannableString(detailsContent);
                // The remaining-time part is found with indexOf in the combined string, then
                // tinted with the outgoing or incoming transmission colour and set to 12dp.
                int colorIndex = detailsContent.indexOf(city);
                int colorLength = city.length();
                spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getInstance().getColor(this.outgoing ? com.beltadex.ant.R.color.app_message_outgoing_transmission_size : com.beltadex.ant.R.color.app_message_incoming_transmission_size)),
                        colorIndex, colorIndex + colorLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(12, true),
                        colorIndex, colorIndex + colorLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                setSizeText(spannableString, true);
            } else {
                setSizeText(RandomStringUtil.formatSize(totalSize), true);
            }
        }
    }

    /**
     * Creates the countdown badge on first use: a white ExpirationTimerView on the size
     * background, placed in front of other children. When show is false, the badge is only hidden;
     * when true, it is shown and its completion fraction is set.
     */
    public final void showExpirationProgress(boolean show, float progressInPercent) {
        LogUtil.debug(TAG, "updateExpirationProgress:" + show + " progressInPercent:" + progressInPercent + " slide getLocation:" + slide.asAttachment().getLocation());
        if (expirationLayout == null) {
            expirationLayout = new LinearLayout(getContext());
            expirationLayout.setVisibility(GONE);
            expirationLayout.setBackground(ContextCompat.getDrawable(getContext(), com.beltadex.ant.R.drawable.transmission_size_background));
            expirationLayout.setGravity(Gravity.CENTER);
            expirationTimer = new ExpirationTimerView(getContext());
            expirationTimer.setColorType(1);
            expirationTimer.setColorFilter(Color.WHITE);
            expirationLayout.addView(expirationTimer);

            addView(expirationLayout);
            bringChildToFront(expirationLayout);
        }
       if (!show) {
            expirationLayout.setVisibility(GONE);
        } else {
            LogUtil.debug(TAG, "updateExpirationProgress VISIBLE");
            expirationLayout.setVisibility(VISIBLE);
            expirationTimer.setPercentComplete(progressInPercent);
        }
    }

    /**
     * Refreshes the countdown badge and checks for expiry. The badge is touched only for incoming
     * messages that have a body or where this slide is not the last one, and it is visible when
     * the message has any expiry. At 100%, the expire listener is removed before onExpireTimeUp,
     * so further tick events do not run the deletion again.
     */
    public final void updateExpireTimeProgress() {
        if (message instanceof ContactShareRecord) {
            List<Slide> slides = ((ContactShareRecord) message).getSlideDeck().getSlides();
            // 没有正文且是最后一张图片时不显示
            boolean isMixBody = !(TextUtils.isEmpty(((ContactShareRecord) message).getBody())&&slides!=null&&slides.size()>0&&slides.get(slides.size() - 1).asAttachment().getAttachmentId().equals(slide.asAttachment().getAttachmentId()));
            float progressInPercent = getExpirePercent();
            LogUtil.debug(TAG, "updateExpireTimeProgress progressInPercent:" + progressInPercent + " slide getLocation:" + slide.asAttachment().getLocation());
            if (isMixBody&&!this.message.isOutgoing()) {
                boolean isVisible = this.message.getExpiresIn() > 0;
                showExpirationProgress(isVisible, progressInPercent);
            }
            if (progressInPercent >= 1.0F) {
                EventBusUtils.unregister(expireListener);
                onExpireTimeUp(getSlide());
            }
        }
    }

    private float getExpirePercent() {
        // No slide, or an expiry that has not started (expireStarted 0), counts as 0% progress.
        if (slide == null || slide.asAttachment().getExpireStarted() == 0L) {
            return 0.0f;
        }
        long current = Constant.getServerTime(System.currentTimeMillis());
        // Fraction of expiresIn elapsed since expiry started, measured on the server-adjusted
        // clock.
        float progressInPercent = (float)(current - slide.asAttachment().getExpireStarted()) / this.message.getExpiresIn();

        // After 80%, progress is pushed forward. With expiresIn 60000 and 54000 elapsed, 0.9 gains
        // 0.1 (below 70000) and becomes 1.0, so expiry fires. With expiresIn 100000 and 85000
        // elapsed, 0.85 gains 0.05 and becomes 0.9.
        if (progressInPercent > 0.8) {
            float inc = this.message.getExpiresIn() < 70000 ? 0.1f : 0.05f;
            progressInPercent += inc;
        }
        // Clamped to the range 0 to 1, so callers can compare against 1.0 directly.
        return Math.max(0, Math.min(progressInPercent, 1));
    }

    /**
     * Computes a delivery code only when message.deliveryStatus is negative, and caches it on the
     * message so later calls reuse it. System, call and notification messages, deleted or pending
     * messages, and incoming messages get 0. Outgoing messages get 1 when read remotely, 4 when
     * marked unread, 3 when delivered, otherwise 2. The order matters: a message both read
     * remotely and delivered gets 1.
     */
    public int getDeliveryStatus() {
        int deliveryStatus = message.deliveryStatus;
        if (deliveryStatus < 0) {
            if (message.isGroupUpdate() || this.message.isGroupQuit() || message.isJoined() || message.isExpirationUpdate() ||
                    this.message.isEndSession() || this.message.isIdentityUpdate() || message.isIdentityVerified() ||
                    this.message.isIdentityDefault() || this.message.isProfileUpdate() ||
                    this.message.isIncomingCall() || this.message.isOutgoingCall() || this.message.isMissedCall() ||
                    this.message.isCallLog() || this.message.isRecallNotification() || this.message.isScreenshotNotification() || this.message.isReadNotification()) {
                deliveryStatus = 0;
            } else if (message.isDeleted() || message.isPending()) {
                deliveryStatus = 0;
            } else if(!message.isOutgoing()){
                deliveryStatus = 0;
            }else if (message.isRemoteRead()) {
                //发送读取成功
                deliveryStatus = 1;
            } else if (message.isMarkedUnread()) {
                //标记为对方未读
                deliveryStatus = 4;
            } else if (this.message.isDelivered()) {
                deliveryStatus = 3;
            } else {
                deliveryStatus = 2;
            }
            message.deliveryStatus = deliveryStatus;
        }
        return deliveryStatus;
    }

    public Slide getSlide() {
        return slide;
    }

    /**
     * Positions children after the base layout. The thumbnail sits smallPadding in from the left,
     * with a top gap of smallPadding when top equals the top padding and spacing otherwise,
     * matching onMeasure. The pending, cancel, progress and play icons share one square centred on
     * the thumbnail: a 300x200 thumbnail with iconSize 120 places them 90 px right and 40 px down
     * from its corner.
     */
    @Override
    public void layoutChildren(boolean changed, int left, int top, int right, int bottom) {
        super.layoutChildren(changed, left, top, right, bottom);
        {
            int thumbLeft = left + smallPadding;
            int thumbTop  = top  + (top == getPaddingTop() ? smallPadding
                    : spacing);

            thumbnail.layout(thumbLeft, thumbTop,
                    thumbLeft + thumbnail.getMeasuredWidth(),
                    thumbTop + thumbnail.getMeasuredHeight());

            int iconTop  = thumbTop + (thumbnail.getMeasuredHeight() - iconSize) / 2;
            int iconLeft = thumbLeft + (thumbnail.getMeasuredWidth() - iconSize) / 2;

            if (pendingView != null && pendingView.getVisibility() == VISIBLE) {
                pendingView.layout(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
            }

            if (cancelView != null && cancelView.getVisibility() == VISIBLE) {
                cancelView.layout(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
            }

            if (progressView != null && progressView.getVisibility() == VISIBLE) {
                progressView.layout(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
            }
            if (playButton != null && playButton.getVisibility() == VISIBLE) {
                playButton.layout(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
            }

            if (selectorView != null && selectorView.getVisibility() == VISIBLE) {
                // The selector is a square of its measured width, inset by spacing from the
                // thumbnail's top-right corner.
                selectorView.layout(thumbLeft + thumbnail.getMeasuredWidth() - selectorView.getMeasuredWidth() - spacing,
                        thumbTop + spacing,
                        thumbLeft + thumbnail.getMeasuredWidth() - spacing,
                        thumbTop + spacing + selectorView.getMeasuredWidth());
            }
            // The expired overlay covers exactly the thumbnail's bounds.
            if (expiredView != null && expiredView.getVisibility() == VISIBLE) {
                expiredView.layout(thumbLeft, thumbTop, thumbLeft + thumbnail.getMeasuredWidth(),
                        thumbTop + thumbnail.getMeasuredHeight());
            }
            if (sizeView != null && sizeView.getVisibility() == VISIBLE) {
                // The size label sits in the thumbnail's top-left corner, inset by spacing on both
                // axes.
                int bLeft = thumbLeft + spacing;
                int bTop = thumbTop + spacing;
                sizeView.layout(bLeft, bTop, bLeft + sizeView.getMeasuredWidth(), bTop + sizeView.getMeasuredHeight());
            }
        }
        {
            // The expiration badge is anchored to this view's bottom-right, inside the padding
            // plus spacing, and shifted a further two smallPadding to the left.
            int expirationLeft = getMeasuredWidth() - getPaddingRight() - spacing;
            int expirationBottom = getMeasuredHeight() - getPaddingBottom()
                    - spacing;
            if (expirationLayout != null && expirationLayout.getVisibility() == VISIBLE) {
                expirationLayout.layout(expirationLeft - expirationLayout.getMeasuredWidth() - smallPadding * 2, expirationBottom - expirationLayout.getMeasuredHeight(),
                        expirationLeft - smallPadding * 2, expirationBottom);
            }
        }
    }

    /**
     * Sets the text. Only when the measured width (text plus padding on both sides) changes does
     * it store that width in sizeViewWidth and request layout, so label updates of the same width
     * avoid a relayout.
     */
    public final void updateSizeText(CharSequence sizeText) {
        int newWidth = (int) (sizeView.getPaint().measureText(sizeText.toString()) + sizeViewPadding * 2);
        sizeView.setText(sizeText);

        if (newWidth != sizeViewWidth) {
            sizeViewWidth = newWidth;
            sizeView.requestLayout();
        }
    }

    /**
     * Removes the selector listener and marks it for re-registration on attach. The expire
     * listener stays registered when this attachment's expiry has started, so a running countdown
     * can still reach onExpireTimeUp while the view is off screen; otherwise it is removed.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.debug(TAG, "onDetachedFromWindow");
        EventBusUtils.unregister(selectorListener);
        selectorListenerDetached = true;
        if (this.slide.asAttachment().getExpireStarted() == 0) {
            EventBusUtils.unregister(expireListener);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers only a listener that onDetachedFromWindow removed.
        if (selectorListenerDetached) {
            selectorListenerDetached = false;
            EventBusUtils.register(selectorListener);
        }
    }

    /**
     * Sizes the view from lastWidth and lastHeight and ignores the width spec; only the caption
     * receives the incoming height spec. The height is the base's parent measure height plus a
     * gap: smallPadding when that height equals just the vertical padding, spacing otherwise.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width       = lastWidth;
        int height      = lastHeight;
        int textWidth   = width - 2 * innerPadding;
        int totalWidth  = width;
        int parentMeasureHeight = getParentMeasureHeight();
        int totalHeight = parentMeasureHeight + (parentMeasureHeight == getPaddingTop()
                + getPaddingBottom()
                ? smallPadding : spacing);
        // Children get fixed sizes: the thumbnail and expired overlay take the stored thumbnail
        // size, icons take iconSize, the selector takes selectorSize and the expiration badge is a
        // 16 dp square.
        thumbnail.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // With a visible caption, the height adds 2*spacing, the caption height and the thumbnail
        // height; without one, it adds the thumbnail height and smallPadding.
        if (captionView != null && captionView.getVisibility() == VISIBLE) {
            captionView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
            totalHeight += 2 * spacing + captionView.getMeasuredHeight() + height;
            captionView.getLayout().getLineWidth(captionView.getLineCount() - 1);
        } else {
            totalHeight +=  height + smallPadding;
        }

        if (sizeView != null && sizeView.getVisibility() == VISIBLE) {
            // Uses the width computed by updateSizeText; before any text is set it is 0.
            sizeView.measure(MeasureSpec.makeMeasureSpec(sizeViewWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(sizeViewHeight, MeasureSpec.EXACTLY));
        }

        int iconSpec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY);
        if (pendingView != null && pendingView.getVisibility() == VISIBLE) {
            pendingView.measure(iconSpec,
                    iconSpec);
        }

        if (cancelView != null && cancelView.getVisibility() == VISIBLE) {
            cancelView.measure(iconSpec,
                    iconSpec);
        }

        if (progressView != null && progressView.getVisibility() == VISIBLE) {
            progressView.measure(iconSpec,
                    iconSpec);
        }

        if (playButton != null && playButton.getVisibility() == VISIBLE) {
            playButton.measure(iconSpec,
                    iconSpec);
        }

        if (selectorView != null && selectorView.getVisibility() == VISIBLE) {
            selectorView.measure(MeasureSpec.makeMeasureSpec(selectorSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(selectorSize, MeasureSpec.EXACTLY));
        }

        if (expiredView != null && expiredView.getVisibility() == VISIBLE) {
            expiredView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        if (expirationLayout != null && expirationLayout.getVisibility() == VISIBLE) {
            expirationLayout.measure(MeasureSpec.makeMeasureSpec(DensityUtil2.dp2px(16), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(DensityUtil2.dp2px(16), MeasureSpec.EXACTLY));
        }

        // The total width is the thumbnail width plus smallPadding on each side and the start and
        // end padding.
        totalWidth += smallPadding * 2 + getPaddingStart() + getPaddingEnd();
        setMeasuredDimension(totalWidth, totalHeight);
    }

    /**
     * Beyond the base state, expiring adds or shows a centred text overlay with the
     * resource_expired string, gives the thumbnail a gradient background and hides the play
     * button. Un-expiring hides the overlay, removes the background and shows the play button
     * again only for videos.
     */
    @Override
    public void setExpired(boolean isExpired) {
        super.setExpired(isExpired);

        if (isExpired) {
            if (expiredView == null) {
                expiredView = new TextView(getContext());
                expiredView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                expiredView.setText(getContext().getString(com.beltadex.ant.R.string.resource_expired));
                expiredView.setGravity(Gravity.CENTER);
                int pading = DensityUtil2.dp2px(16);
                expiredView.setPadding(pading, 0, pading, 0);
                expiredView.setTextColor(Color.WHITE);
                addView(expiredView);
                bringChildToFront(expiredView);
            } else {
                expiredView.setVisibility(VISIBLE);
            }
            thumbnail.setBackground(ContextCompat.getDrawable(getContext(), com.beltadex.ant.R.drawable.transmission_linear_gradient));
            if (playButton != null) {
                playButton.setVisibility(GONE);
            }
        } else {
            if (expiredView != null) {
                expiredView.setVisibility(GONE);
            }
            thumbnail.setBackground(null);
            if (playButton != null && isVideo) {
                playButton.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * Shows or hides the selection checkbox. On first creation, the play, cancel, pending and
     * progress views are brought forward and the selector last, so it draws above them. Its
     * selected state is then recomputed from the message's selected items, as bind does.
     */
    public void setIsSelector(boolean isSelector) {
        this.isSelector = isSelector;
        if (isSelector) {
            if (selectorView == null) {
                selectorView = new ImageView(getContext());
                selectorView.setImageDrawable(ThemeColors.getInstance().getDrawable(com.beltadex.ant.R.drawable.icon_choice));
                selectorView.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(selectorView);
                bringChildToFront(playButton);
                bringChildToFront(cancelView);
                bringChildToFront(pendingView);
                bringChildToFront(progressView);
                bringChildToFront(selectorView);
            } else {
                selectorView.setVisibility(VISIBLE);
            }


            if (message.getSelectedItems() != null) {
                boolean isSelected = false;
                for (SelectionEntry selectionEntry : message.getSelectedItems()) {
                    if (selectionEntry.equals(new SelectionEntry(message, slide))) {
                        isSelected = true;
                        break;
                    }
                }

                if (selectorView != null) {
                    selectorView.setSelected(isSelected);
                }
            }
        } else {
            if (selectorView != null) {
                selectorView.setVisibility(GONE);
            }
        }
    }

    /**
     * Creates the play overlay the first time it is needed and tags it "playBtn". The cancel,
     * pending and progress views are then brought in front of it so transfer icons draw over the
     * play icon.
     */
    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
        if (isVideo) {
            if (playButton == null) {
                //覆盖播放按钮
                playButton = new ImageView(getContext());
                playButton.setTag("playBtn");
                playButton.setScaleType(ImageView.ScaleType.FIT_XY);
                playButton.setImageDrawable(ContextCompat.getDrawable(getContext(), com.beltadex.ant.R.drawable.play_overlay_icon));
                addView(playButton);
                bringChildToFront(playButton);
                bringChildToFront(cancelView);
                bringChildToFront(pendingView);
                bringChildToFront(progressView);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (playButton != null) {
                playButton.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setOutgoing(boolean outgoing) {
        super.setOutgoing(outgoing);
    }

    /**
     * Fades out and hides the size label through setSizeText.
     */
    public final void hideSizeText() {
        this.setSizeText(null, true);
    }

    /**
     * Adds the message to the message expiry timers, and to the attachment expiry timers once this
     * slide's expiry has started; applies only to ContactShareRecord messages.
     */
    public void updateExpireTimers() {
        if (message instanceof ContactShareRecord) {
            MessageExpireTimers.getInstance().add((ContactShareRecord) message);
            if(slide.asAttachment().getExpireStarted()>0){
                AttachmentExpireTimers.getInstance().add(message);
            }
        }
    }

    /**
     * Removes the thumbnail tint and, for expired views, the tint on the gradient background as
     * well.
     */
    public final void clearHighlight() {
        highlighted = false;
        thumbnail.setColorFilter(0);
        if (this.expired && thumbnail.getBackground() != null) {
            thumbnail.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Runs 100 ms after bind showed 0.96 progress. With autoDownload on, it passes true to
     * setTransferUiState and reloads the thumbnail; otherwise it passes false.
     */
    private void refreshLoadingState() {
        if (autoDownload) {
            setTransferUiState(true);
            reloadThumbnail();
        } else {
            setTransferUiState(false);
        }

    }

    /**
     * Passes pendingTransfer to both hide calls and then resets the progress bar.
     */
    public final void setTransferUiState(boolean pendingTransfer) {
        this.bubbleView.hideCancelView(pendingTransfer);
        this.bubbleView.hideProgressView(pendingTransfer);
        this.bubbleView.resetProgress();
    }

    /**
     * Ignored when the application has a current attachment that is not this slide's. A first
     * highlight only sets pendingHighlight, tinting only an expired background, and waits for
     * highlight(false) to clear it. Later highlights tint the thumbnail light grey at alpha 178 of
     * 255, then after 800 ms fade it to transparent over 500 ms.
     */
    public void highlight(boolean highlightItem,boolean isFirstHighlight) {
        AttachmentId transientId = ApplicationContext.getInstance().getCurrentAttachment();
        if (transientId!=null&&!getSlide().asAttachment().getAttachmentId().equals(transientId)){
            return;
        }
        if (highlightItem && !highlighted) {
            highlighted = true;
            int startColor = Color.argb(178, 238, 238, 238);
            int endColor = Color.argb(0, 238, 238, 238);
            getBubbleHightLightColor();
            if (this.expired && thumbnail.getBackground() != null) {
                thumbnail.getBackground().setColorFilter(startColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (isFirstHighlight) {
                pendingHighlight = true;
                return;
            } else {
                thumbnail.setColorFilter(startColor);
                // The runnable goes through the application handler. The fade animates the
                // thumbnail filter and any expired background filter together.
                ApplicationContext.getInstance().postDelayedToHandler(new Runnable() {
                    @Override
                    public void run() {
                        removeCallbacks(this);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(500);
                        ValueAnimator fadeAnimator = ValueAnimator.ofArgb(startColor, endColor);
                        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                Integer value = (Integer) animation.getAnimatedValue();
                                thumbnail.setColorFilter(value);
                                if (expired && thumbnail.getBackground() != null) {
                                    thumbnail.getBackground().setColorFilter(value, PorterDuff.Mode.SRC_ATOP);
                                }
                            }
                        });
                        animatorSet.playTogether(fadeAnimator);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // clearHighlightOf runs on both end and cancel, so highlighted is
                                // reset whether or not the fade completes.
                                clearHighlightOf(ImageVideoView.this);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                clearHighlightOf(ImageVideoView.this);
                            }
                        });
                        animatorSet.setInterpolator(new DecelerateInterpolator());
                        animatorSet.start();
                    }
                }, 800);

            }
        } else if (!highlightItem) {
            // Clears only a highlight left pending by a first call; an animated highlight clears
            // itself when its fade ends.
            if (pendingHighlight) {
                clearHighlight();
                pendingHighlight = false;
            }
        }
    }

    /**
     * Receives expiry ticks on the main thread and refreshes this view's countdown; removes itself
     * on the conversation-wide unregister event.
     */
    public class ExpireTimeListener {
        @Subscribe
        public void onUnregister(UnreagisterConversationEventsEvent unreagisterConversationEventsEvent) {
            EventBusUtils.unregister(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void updateExpireTimeProgress(MessageExpireTimeProgressEvent messageExpireTimeProgressEvent) {
            refreshExpireProgress(ImageVideoView.this);
        }

    }

    /**
     * Static entry used by ExpireTimeListener; same effect as calling updateExpireTimeProgress on
     * the view.
     */
    public static void refreshExpireProgress(ImageVideoView imageVideoView) {
        imageVideoView.updateExpireTimeProgress();
    }

    public static void clearHighlightOf(ImageVideoView imageVideoView) {
        imageVideoView.clearHighlight();
    }

    /**
     * Receives transfer progress for every attachment and reacts only to events for this slide's
     * attachment. It writes the transferred bytes into the shared transferProgress entry, so a
     * later bind restores the same progress. It then posts the UI update to the bubble view, so
     * the update runs on that view's thread.
     */
    public class PartProgressListener {
        @Subscribe
        public void onProgress(final PartProgressEvent event) {
            if(slide != null&&event.attachment.equals(slide.asAttachment())){
                long transmissionSize = event.progress;
                // Uses the same 95% scaling as bind: 750 of 1000 bytes gives 0.7125.
                float progress = transmissionSize*0.95f / event.total;
                LogUtil.error(getLogTag(),"update progress-> "+progress);
                long[] progressupdate;
                if(transferProgress.containsKey(slide.asAttachment().getAttachmentId())){
                    progressupdate = transferProgress.get(slide.asAttachment().getAttachmentId());
                }else {
                    progressupdate = new long[]{0, slide.getFileSize()};
                    transferProgress.put(slide.asAttachment().getAttachmentId(),progressupdate);
                }
                // Only the transferred count changes; a newly seeded entry keeps the slide's file
                // size as its total.
                progressupdate[0] = event.progress;
                ((View) getBubbleView(ImageVideoView.this)).post(() -> updateProgress(progress, event));
            }
        }

        private void updateProgress(float progress, PartProgressEvent event) {
            // Values at or above 0.95, a full transfer under the scaling, show as 0.98, short of
            // complete until bind applies the finished state.
            getBubbleView(ImageVideoView.this).setProgress(progress >= 0.95f?0.98f:progress);
            updateSizeLabel(event.progress, event.total);
        }

        @Subscribe
        public void onUnregister(UnreagisterConversationEventsEvent unreagisterConversationEventsEvent) {
            EventBusUtils.unregister(this);
        }
    }
    /**
     * Shows the selector when the event asks for it; hides it only if it was ever created.
     */
    public class ImageSelectorListener {
        @Subscribe
        public void imageSelectorEvent(ImageSelectorEvent event) {
            if (event.isShowSelector) {
                setIsSelector(true);
            } else if (selectorView != null) {
                setIsSelector(false);
            }
        }

        @Subscribe
        public void onUnregister(UnreagisterConversationEventsEvent unreagisterConversationEventsEvent) {
            EventBusUtils.unregister(this);
        }
    }
    public static TextView getSizeView(ImageVideoView imageVideoView) {
        return imageVideoView.sizeView;
    }

    public static BaseMultipleTransmissionItemView getBubbleView(ImageVideoView imageVideoView) {
        return imageVideoView.bubbleView;
    }

    /**
     * Exposes the shared attachment-id to progress-pair map as a raw HashMap.
     */
    public static HashMap getProgressCache(){
        return transferProgress;
    }
    public static String getLogTag(){
        return TAG;
    }
}
