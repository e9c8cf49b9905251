/*
 * Backs the chat message RecyclerView. It maps each row position to a MessageRecord held by
 * ConversationDataHandler, picks a numeric view type from the record's kind, its direction and
 * whether the chat is a group, and builds and binds the matching view holder. The row count is not
 * read from the data handler; it is set explicitly through updateItemCount, so callers must update
 * it before notifying. Binding a row also starts expiry checks, applies highlighting and may
 * trigger queued deletions. The selection methods update the data handler's selection state and
 * report the new counts back to the ConversationHost.
 */
package com.beltadex.ant.ui.chat.view_controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.ConversationUpdateItem;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.database.model.MediaMmsMessageRecord;
import com.beltadex.ant.events.ImageSelectorEvent;
import com.beltadex.ant.mms.MmsException;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_viewholders.AudioMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.BaseConversationViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.BaseTransmissionViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.ContactorCardMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.DecryptFailedMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.DocumentMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.ImageVideoMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.MapMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.MarkDownMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.MultipleImageVideoMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.RecordMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.RecordWaveMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.StickerMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.TextMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.VideoMessageViewHolder;
import com.beltadex.ant.ui.chat.conversation_viewholders.WebCallMessageViewHolder;
import com.beltadex.ant.ui.chat.data_handler.ConversationDataHandler;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.event.EventBusUtils;

import ui.kit.base.res.layout.InflaterProvider;

import app.messenger.core.ListItemBinder;
import app.shared.core.MessageView;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.util.AppLog;
import com.beltadex.ant.mms.Attachment2;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.mms.Slide;
import app.shared.core.ui.chat.controllers.MediaListener;
import app.lib.core.ui.selection.SelectionEntry;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import io.reactivex.Flowable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.whispersystems.libsignal.util.guava.Optional;

/**
 * Adapter whose row layout is chosen in getItemViewType and built in onCreateViewHolder. The two
 * methods share an integer code table, so a new message kind needs a code added to both.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    public final String tag = ConversationAdapter.class.getSimpleName();
    /**
     * Row count reported to RecyclerView. Only updateItemCount assigns it, so it can differ from
     * the data handler's size until a caller pushes the new count.
     */
    public int itemCount;
    /**
     * Source of message records by index, of selection state, of selection and media counts, and
     * of asynchronous deletion.
     */
    public final ConversationDataHandler dataHandler;
    @Nullable
    public MessageView.ViewEventListener eventListener;
    /**
     * Supplies the context for new holders and the RecyclerView used as the inflation parent, and
     * receives selection count updates.
     */
    public ConversationAdapter.ConversationHost host;
    /**
     * Neither this code nor footerType can collide with what getItemViewType returns, which is -1
     * or a value from 0 to 50.
     */
    public final int headerType = 991;
    public final int footerType = 992;
    /**
     * May be null; onBindViewHolder checks it before starting expire countdowns, but it is passed
     * to holders as is.
     */
    public MediaListener mediaListener;
    /**
     * Created from the constructor's context and destroyed in releaseViews.
     */
    public InflaterProvider inflaterProvider;
    /**
     * The conversation's recipient; its group flag decides which half of the view type table
     * getItemViewType uses.
     */
    public final Recipient recipient;
    /**
     * Vertical containers created in the constructor with match-parent width and wrap-content
     * height.
     */
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    /**
     * Placeholder rows inflated from the popup message layout with their body text set to the
     * no-data string.
     */
    public View           emptyHeaderView;
    public View           emptyFooterView;
    //为true时，该消息需要延后删除
    public boolean pendingLoad =false;

    /**
     * When true, every bound BaseConversationViewHolder gets an indent of 20, otherwise 0.
     */
    public boolean indented          = false;

    /**
     * Passed to every bound holder and also broadcast in an ImageSelectorEvent at the end of each
     * bind.
     */
    public boolean multiSelectMode;
    /**
     * Inclusive range of adapter positions set by updateSelectionMode; onBindViewHolder tells each
     * holder whether its row falls inside it.
     */
    public int visibleStart;
    public int visibleEnd;
    /**
     * When true, holders are told to animate the highlight and no automatic clear is scheduled on
     * bind.
     */
    public boolean highlightAnimated;
    /**
     * Prevents scheduleHighlightClear from posting a second delayed clear while one is pending;
     * clearHighlight resets it.
     */
    public boolean highlightScheduled;
    /**
     * Set during bind when the highlighted record is drawn, so clearHighlight can refresh that
     * exact row afterwards.
     */
    public int highlightedPosition;
    /**
     * Compared with equals against each bound record to decide which row is drawn highlighted.
     */
    public MessageRecord highlightedMessage;
    @NonNull
    public MessageDigest sha1Digest;


    /**
     * The host must already return its RecyclerView here, because the placeholder views are
     * inflated against it as their parent.
     */
    public ConversationAdapter(Context context, ConversationDataHandler dataHandler, Recipient recipient, ConversationHost host) {
        this.dataHandler = dataHandler;
        this.recipient = recipient;
        this.host = host;
        this.inflaterProvider = InflaterProvider.from(context);
        try {
            // NoSuchAlgorithmException is a checked exception, so the lookup has to sit in a try
            // block.
            this.sha1Digest = MessageDigest.getInstance("SHA1");
        }
        catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        // RecyclerView.LayoutParams are used so these containers can later be placed directly as
        // rows of the list.
        headerLayout=new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerLayout=new LinearLayout(context);
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        footerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A minimum height of one keeps the footer container measurable even when it holds no
        // children.
        footerLayout.setMinimumHeight(1);
        // Inflating with attachToRoot false uses the list only to resolve layout params; the view
        // is not added to the list.
        emptyHeaderView=inflaterProvider.getInflater().inflate(R.layout.conversation_msg_pop,host.getRecyclerView(),false);
        TextView emptyContent=emptyHeaderView.findViewById(R.id.message_body);
        emptyContent.setText(R.string.no_data);
        emptyFooterView=inflaterProvider.getInflater().inflate(R.layout.conversation_msg_pop,host.getRecyclerView(),false);
        TextView footerContent=emptyFooterView.findViewById(R.id.message_body);
        footerContent.setText(R.string.no_data);
    }

    /**
     * 通知列表数量发生变化
     */
    public void updateItemCount(int count, boolean notifyDatasetChanged) {
        // Logs the old count, the new count and the notify flag before the new count replaces the
        // old one.
        AppLog.error(tag,"notifyDataSizeChanged->"+itemCount+" - "+count+" - "+notifyDatasetChanged);
        // When notifyDatasetChanged is false, the caller must send its own finer-grained
        // notification, or RecyclerView will run on an out-of-date count.
        itemCount = count;
        if (notifyDatasetChanged){
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes every row from start to the end. For example, with 30 rows and start 10 the length
     * is 20, which covers positions 10 through 29.
     */
    public void notifyRangeFrom(int start) {
        int length = getItemCount() - start;
        postRangeChanged(start, length);
    }

    /**
     * Posts the notification to the application handler instead of calling it inline, so it runs
     * after the current call stack (for example a layout or scroll pass) has returned.
     */
    public void postRangeChanged(final int start, final int length) {
        ApplicationContext.getInstance().postToHandler(
                ()->notifyRangeChanged(start, length)
        );
    }

    private void notifyRangeChanged(int start, int length) {
        notifyItemRangeChanged(start, length);
    }

    /**
     * pos is a data index: it is converted for the bounds check and the notify, but the record is
     * fetched with the raw index. Only the upper bound is checked, and when the row is bound again
     * onBindViewHolder sees the stored record and records highlightedPosition.
     */
    public void pulseHighlightItem(final int pos) {
        AppLog.error("testLoad","pulseHighlightItem1->"+pos+" ItemCount:"+getItemCount());
        int adjustedPosition = toAdjustedPosition(pos);
        if (adjustedPosition < getItemCount()) {
            highlightedMessage = dataHandler.getMessageByIndex(pos);
            notifyItemChanged(adjustedPosition);
        }
    }

    /**
     * Unlike clearHighlight, this only drops the record: it sends no notification and leaves
     * highlightScheduled alone, so rows already drawn keep their highlight until they are rebound.
     */
    public void clearHighlighted() {
        this.highlightedMessage = null;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setEventListener(@Nullable MessageView.ViewEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setPendingLoad(boolean pendingLoad) {
        this.pendingLoad = pendingLoad;
    }

    /**
     * The visible range is stored on every call, but all rows are refreshed only when the mode
     * actually flips. Leaving multi-select clears the handler's selections and reports counts of
     * 0, -1 and 0; entering it, or staying in it, reports the handler's current counts.
     */
    public void updateSelectionMode(boolean mode, int start, int end) {
        visibleStart = start;
        visibleEnd = end;
        boolean old = multiSelectMode;
        multiSelectMode = mode;
        if (old != multiSelectMode) {
            notifyRangeFrom(0);
        }
        if (!multiSelectMode) {
            dataHandler.clearSelections();
            host.onCountsChanged(0, -1, 0);
        } else {
            host.onCountsChanged(
                    dataHandler.getSelectionCount(),
                    dataHandler.getMediaCount(),
                    dataHandler.getExpiringCount());
        }
    }
    /**
     * For a ContactShareRecord, each slide is first passed through applySelection synchronously
     * with the inverse of the record's current selected flag, and each of those calls refreshes
     * the row. The record itself is then added to or removed from the selection according to
     * isSelected as read after that loop.
     */
    public void toggleMessageSelected(final MessageRecord messageRecord) {
        if (messageRecord instanceof ContactShareRecord) {
            for (Slide slide : ((ContactShareRecord) messageRecord).getSlideDeck().getSlides()) {
                applySelection(!messageRecord.isSelected(), false,
                        messageRecord, new SelectionEntry(messageRecord, slide));
            }
        }
        if (messageRecord.isSelected()) {
            dataHandler.removeFromSelection(messageRecord);
        } else {
            dataHandler.registerMessage(messageRecord);
        }
        host.onCountsChanged(
                dataHandler.getSelectionCount(),
                dataHandler.getMediaCount(),
                dataHandler.getExpiringCount());
        // Uses the position stored on the record by getItemViewType or onBindViewHolder, so a
        // record that has never been laid out refreshes whatever position it still holds.
        notifyItemChanged(messageRecord.adapterPosition);
    }

    /**
     * Only a ContactShareRecord with a non-null slide changes the selection, in asynchronous mode;
     * any other input still reports counts and refreshes the row.
     */
    public void selectAttachment(final MessageRecord messageRecord, final Slide slide) {
        if (messageRecord instanceof ContactShareRecord && slide != null) {
            applySelection(!messageRecord.isSelected(), true,
                    messageRecord, new SelectionEntry(messageRecord, slide));
        }
        host.onCountsChanged(
                dataHandler.getSelectionCount(),
                dataHandler.getMediaCount(),
                dataHandler.getExpiringCount());
        notifyItemChanged(messageRecord.adapterPosition);
    }

    /**
     * Records the pending change for one entry. In async mode it also has the handler recompute
     * the record's selection state. It then reports counts and refreshes the row, so callers that
     * report again afterwards send the host the counts twice.
     */
    public void applySelection(boolean selected, boolean async,
                               final MessageRecord messageRecord,
                               SelectionEntry entry) {
        dataHandler.updatePendingSelection(selected, messageRecord, entry);
        if (async) {
            dataHandler.updateSelectionState(messageRecord);
        }
        host.onCountsChanged(
                dataHandler.getSelectionCount(),
                dataHandler.getMediaCount(),
                dataHandler.getExpiringCount());
        notifyItemChanged(messageRecord.adapterPosition);
    }

    /**
     * The old row is notified before the position is reset. Reversing the two steps would send the
     * notification to NO_POSITION and leave the previous row drawn highlighted.
     */
    private void clearHighlight() {
        highlightedMessage = null;
        highlightScheduled = false;
        notifyItemChanged(highlightedPosition);
        highlightedPosition = RecyclerView.NO_POSITION;
    }

    /**
     * 获取消息列表数量
     */
    @Override
    public int getItemCount() {
        return itemCount;
    }
    @Override
    public int getItemViewType(int position) {
        MessageRecord messageRecord = dataHandler.getMessageByIndex(toDataPosition(position));
        if (messageRecord == null) {
            return -1;
        }
        messageRecord.adapterPosition = position;
        boolean isMedia = messageRecord instanceof ContactShareRecord;
        AppLog.error("testconversationnotifydelete1", "create holder->" + isMedia + " - " + messageRecord + " - " + messageRecord.adapterPosition + " - " + position);
        // Checks run in a fixed order, so a record matching several predicates takes the first
        // branch that matches; update records win over everything else.
        if (messageRecord.isUpdate()) {  //更新类型消息
            return 2;
        }
        //判断是否是群聊
        boolean isGroupChat = recipient.isGroupRecipient();
        // Group chats use their own codes for contact cards, recordings, audio, documents, plain
        // media and text, but share the map (33/34), sticker (27/28) and failed-decrypt (31/32)
        // codes with one-to-one chats. The group branch does not check isCallLog, so such records
        // fall through to the later checks.
        if (isGroupChat) {//群聊
            if (messageRecord.isContactCard()) {
                if (messageRecord.isOutgoing()) {//发送消息
                    return 25;
                } else {
                    return 26;
                }
            } else if (messageRecord.isRecording()) {
                if (messageRecord.hasWaveform()) {
                    if (messageRecord.isOutgoing()) {
                        return 37;
                    } else {
                        return 38;
                    }
                } else {
                    if (messageRecord.isOutgoing()) {
                        return 15;
                    } else {
                        return 16;
                    }
                }
            } else if (messageRecord.isAudio()) {//语音
                if (messageRecord.isOutgoing()) {
                    return 17;
                } else {
                    return 18;
                }
            } else if (messageRecord.isDocument()) {//文件
                if (messageRecord.isOutgoing()) {
                    return 21;
                } else {
                    return 22;
                }
            } else if (messageRecord.isMediaMessage()) {
                // Two body patterns mark a location share: the fixed marker prefix, or a maps link
                // anywhere in the body. Either one yields 34 for outgoing and 33 for incoming,
                // before any slide inspection.
                String url = messageRecord.getBody().toString();
                int index = url.indexOf("https://maps.google.com");
                if (url.startsWith("(AntLocation****XidSseDLdsw88996***)")) {
                    if (messageRecord.isOutgoing()) {//地图分享
                        return 34;
                    } else {
                        return 33;
                    }
                } else if (index != -1) {//地图分享
                    if (messageRecord.isOutgoing()) {
                        return 34;
                    } else {
                        return 33;
                    }
                } else {
                    // A Normal deck uses its first slide: video gives 49 or 50, anything else
                    // (including a record that is not a ContactShareRecord) gives the image codes
                    // 19 or 20. Any other data type uses the multi-item codes 45 or 46.
                    if (messageRecord.getDataType() == SlideDeck.DataType.Normal) {
                        Slide slide = null;
                        if (isMedia) {
                            slide = ((ContactShareRecord) messageRecord).getSlideDeck().getFirstSlide();
                        }
                        if (slide != null && slide.hasVideo()) {//视频
                            if (messageRecord.isOutgoing()) {
                                return 49;
                            } else {
                                return 50;
                            }
                        } else {
                            if (messageRecord.isOutgoing()) {
                                return 19;
                            } else {
                                return 20;
                            }
                        }
                    } else {
                        if (messageRecord.isOutgoing()) {
                            return 45;
                        } else {
                            return 46;
                        }
                    }
                }

            } else if (messageRecord.isSticker()) {//贴纸
                if (messageRecord.isOutgoing()) {
                    return 27;
                } else {
                    return 28;
                }
            } else if (messageRecord.isDecryptFailed() || messageRecord.isUnsupported()) {
                if (messageRecord.isOutgoing()) {
                    return 32;
                } else {
                    return 31;
                }
            }
            else {//文字或图文
                if (messageRecord.isOutgoing()) {
                    // Outgoing text with markdown gives 41, otherwise 13. Incoming text mirrors
                    // this with 42 and 14.
                    if (!TextUtils.isEmpty(messageRecord.getMarkdown())) {//markdown消息
                        return 41;
                    } else {
                        return 13;
                    }
                } else {
                    if (TextUtils.isEmpty(messageRecord.getMarkdown())) {
                        return 14;
                    } else {//markdown
                        return 42;
                    }
                }
            }
        }else {
            // One-to-one chats use the same decision order as the group branch, plus a call log
            // check before the failed-decrypt check. For example, an outgoing one-to-one video
            // gives 47, which onCreateViewHolder builds as an outgoing VideoMessageViewHolder.
            if (messageRecord.isContactCard()) {
                if (messageRecord.isOutgoing()) {//发送消息
                    return 23;
                } else {
                    return 24;
                }
            } else if (messageRecord.isRecording()) {
                if (messageRecord.hasWaveform()) {
                    if (messageRecord.isOutgoing()) {
                        return 35;
                    } else {
                        return 36;
                    }
                } else {
                    if (messageRecord.isOutgoing()) {
                        return 3;
                    } else {
                        return 4;
                    }
                }
            } else if (messageRecord.isAudio()) {//语音
                if (messageRecord.isOutgoing()) {
                    return 5;
                } else {
                    return 6;
                }
            } else if (messageRecord.isDocument()) {//文件
                if (messageRecord.isOutgoing()) {
                    return 9;
                } else {
                    return 10;
                }
            } else if (messageRecord.isMediaMessage()) {
                String url = messageRecord.getBody().toString();
                int index = url.indexOf("https://maps.google.com");
                if (url.startsWith("(AntLocation****XidSseDLdsw88996***)")) {
                    if (messageRecord.isOutgoing()) {//地图分享
                        return 34;
                    } else {
                        return 33;
                    }
                } else if (index != -1) {//地图分享
                    if (messageRecord.isOutgoing()) {
                        return 34;
                    } else {
                        return 33;
                    }
                } else {
                    if (messageRecord.getDataType() == SlideDeck.DataType.Normal) {
                        Slide slide = null;
                        if (isMedia) {
                            slide = ((ContactShareRecord) messageRecord).getSlideDeck().getFirstSlide();
                        }
                        if (slide != null && slide.hasVideo()) {//视频
                            if (messageRecord.isOutgoing()) {
                                return 47;
                            } else {
                                return 48;
                            }
                        } else {
                            if (messageRecord.isOutgoing()) {
                                return 7;
                            } else {
                                return 8;
                            }
                        }
                    } else {
                        if (messageRecord.isOutgoing()) {
                            return 43;
                        } else {
                            return 44;
                        }
                    }

                }

            } else if (messageRecord.isSticker()) {//贴纸
                if (messageRecord.isOutgoing()) {
                    return 27;
                } else {
                    return 28;
                }
            } else if (messageRecord.isCallLog()) {//音视频通话
                if (messageRecord.isOutgoing()) {
                    return 30;
                } else {
                    return 29;
                }
            }else if (messageRecord.isDecryptFailed() || messageRecord.isUnsupported()){
                if (messageRecord.isOutgoing()) {
                    return 32;
                } else {
                    return 31;
                }
            }
            else {//文字或图文
                if (messageRecord.isOutgoing()) {
                    if (!TextUtils.isEmpty(messageRecord.getMarkdown())) {//markdown消息
                        return 39;
                    } else {
                        return 0;
                    }
                } else {
                    if (TextUtils.isEmpty(messageRecord.getMarkdown())) {
                        return 1;
                    } else {
                        return 40;
                    }
                }
            }
        }
    }
    /**
     * Posts at most one clear, two seconds later, until clearHighlight runs and resets the flag;
     * further calls in that window are ignored.
     */
    public final void scheduleHighlightClear() {
        if (highlightScheduled) {
            return;
        }
        highlightScheduled = true;
        ApplicationContext.getInstance().postDelayedToHandler(
                () -> clearHighlight()
                , 2000L);
    }
    @SuppressLint({"StaticFieldLeak", "CheckResult"})
    public final void scheduleExpireCheck(final long timestamp, final MessageRecord messageRecord) {
        AppLog.error("testexpire", "check->"+timestamp+" - "+messageRecord.isUpdate() + "  - " + messageRecord.isMessageRead() + "  - "+messageRecord.isExpired()+" - "+messageRecord.hasExpireTimer()+" - "+messageRecord.getExpiresIn()+" - "+messageRecord.getExpireStarted());
        if (messageRecord instanceof ContactShareRecord) {
            if (!((ContactShareRecord) messageRecord).getSlideDeck().getSlides().isEmpty()) {
                // The server-adjusted current time is taken once on the calling thread and
                // captured by every background task, so all slides of this record are compared
                // against the same instant.
                final long now = Constant.getServerTime(System.currentTimeMillis());

                for(int i=0 ; i < ((ContactShareRecord) messageRecord).getSlideDeck().getSlides().size() ; i++) {
                    Slide slide = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides().get(i);
                    if ((slide.getTransferState() == Attachment.TRANSFER_PROGRESS_PENDING ||
                            slide.getTransferState() == Attachment.TRANSFER_PROGRESS_FAILED) &&
                            slide.asAttachment().getExpirTimestamp() > 0) {
                        // 在后台线程判断附件是否已过期
                        Flowable.just(false)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                .map(new io.reactivex.functions.Function<Boolean, Boolean>() {
                                    @Override
                                    public Boolean apply(Boolean b1) throws Exception {
                                        boolean expired = false;
                                        // Once the expiry time has passed, the in-memory
                                        // attachment is marked expired. For a database-backed
                                        // attachment the state is also persisted and the message's
                                        // own expiry is checked using its read timestamp. A
                                        // failure to persist is only logged, but the task still
                                        // reports expired, so the row is refreshed.
                                        if (now >= slide.asAttachment().getExpirTimestamp()) {
                                            slide.asAttachment().setTransferState(Attachment.TRANSFER_PROGRESS_EXPIRED);
                                            if ((slide.asAttachment() instanceof DatabaseAttachment)) {
                                                DatabaseAttachment attachment = (DatabaseAttachment) slide.asAttachment();
                                                try {
                                                    DatabaseFactory.getAttachmentDatabase(ApplicationContext.getInstance()).markExpired(attachment.getAttachmentId(), timestamp, false);
                                                    AppLog.error("testexpire", "checkMessageExpire->" + messageRecord.getReadTimestamp() + " - " + messageRecord.isMms() + " - mms expire ");
                                                    checkMessageExpire(messageRecord, messageRecord.getReadTimestamp());
                                                } catch (MmsException e) {
                                                    AppLog.printException(tag, e);
                                                }
                                            }

                                            expired = true;
                                        } else {
                                            // If the slide has not expired yet, the conversation
                                            // manager is asked to schedule the attachment's expiry
                                            // at its own timestamp along with the message's
                                            // expiresIn value.
                                            if (slide.asAttachment() instanceof DatabaseAttachment) {
                                                DatabaseAttachment attachment = (DatabaseAttachment) slide.asAttachment();
                                                ApplicationContext.getInstance().getConversationManager().scheduleAttachmentExpire(timestamp, messageRecord.getId(),
                                                        attachment.getAttachmentId(), attachment.getExpirTimestamp(), messageRecord.getExpiresIn());
                                            }
                                        }
                                        return expired;
                                    }
                                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(expired -> notifyIfChanged(messageRecord, expired), e -> { });
                    }else if (slide.getTransferState() == Attachment.TRANSFER_PROGRESS_EXPIRED ||
                                    slide.getTransferState() == Attachment.TRANSFER_PROGRESS_DONE){
                        checkMessageExpire(messageRecord, timestamp);
                    }
                }
            } else {
                checkMessageExpire(messageRecord, timestamp);
            }
        } else {
            checkMessageExpire(messageRecord,timestamp);
        }
    }

    /**
     * Refreshes the record's stored position only when the background check marked a slide
     * expired; otherwise the row is left as drawn.
     */
    private void notifyIfChanged(MessageRecord messageRecord, Boolean expired) throws Exception{
        if (expired){
            notifyItemChanged(messageRecord.adapterPosition);
        }
    }

    /**
     * Schedules timed deletion of a message. An incoming MMS record that still has undownloaded
     * slides is skipped, while outgoing ones proceed. Deletion is scheduled only for read,
     * non-update messages with a positive expiresIn, keyed by the sender's serialized address and
     * the message timestamp, with the given timestamp passed as the start time.
     */
    public final void checkMessageExpire(final MessageRecord messageRecord,final long timestamp){
        LogUtil.debug(tag, "checkMessageExpire");
        boolean isMms = messageRecord.isMms();
        boolean hasUndownload;
        if (isMms && messageRecord instanceof MediaMmsMessageRecord) {
            hasUndownload = ((MediaMmsMessageRecord) messageRecord).getSlideDeck().hasUndownloadedSlides();
        } else {
            hasUndownload = false;
        }
        LogUtil.debug(tag, "checkMessageExpire hasUndownload:" + hasUndownload + " !record.isOutgoing()" + !messageRecord.isOutgoing());
        // 收到的消息还有未下载的附件时不安排删除
        if (hasUndownload && !messageRecord.isOutgoing()) {
            return;
        }
        if (messageRecord.isMessageRead() && messageRecord.getExpiresIn() > 0 && !messageRecord.isUpdate()) {
            LogUtil.debug(tag, "checkMessageExpirerecord.isMessageRead():" + messageRecord.isMessageRead()
                    + " record.getExpiresIn() > 0 " + (messageRecord.getExpiresIn() > 0)
                    + "  !record.isSystemTips()" + !messageRecord.isUpdate());
            ApplicationContext.getInstance().getExpiringMessageManager().scheduleDeletion(
                    messageRecord.getIndividualRecipient().getAddress().serialize(),
                    messageRecord.getTimestamp(),
                    timestamp,
                    messageRecord.isMms(),
                    messageRecord.getExpiresIn());
        }
    }

    /**
     * Tears down the inflater provider created in the constructor; the null check allows the call
     * even if the field was cleared.
     */
    public  void releaseViews() {
        if (inflaterProvider != null) {
            inflaterProvider.destroy();
        }
    }

    /**
     * Wraps a content view that is both a View and a MessageView, so binding and unbinding can
     * reach it through getContentView. In this adapter only update records (code 2) are built with
     * it.
     */
    public static class ConversationViewHolder extends RecyclerView.ViewHolder {
        public <V extends View & MessageView> ConversationViewHolder(@NonNull V itemView) {
            super(itemView);
        }
        @NonNull
        @SuppressWarnings("unchecked")
        public <V extends View & MessageView> V getContentView() {
            // An unchecked cast back to the caller's chosen type; the constructor's bound
            // guarantees itemView is a View and a MessageView.
            return (V) itemView;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConversationViewHolder) {
            int adapterPosition = holder.getAdapterPosition();
            MessageRecord messageRecord = dataHandler.getMessageByIndex(toDataPosition(adapterPosition));
            if (messageRecord == null) {
                return;
            }
            scheduleExpireCheck(messageRecord.getReadTimestamp(), messageRecord);
            MessageRecord nextMessageRecord = null;
            // Neighbour records are looked up with the raw positions one above and one below; a
            // null result becomes an absent Optional in the bind call.
            if (adapterPosition < getItemCount()) {
                nextMessageRecord = dataHandler.getMessageByIndex(adapterPosition + 1);
            }
            MessageRecord previousMessageRecord = null;
            if (adapterPosition > 0) {
                previousMessageRecord = dataHandler.getMessageByIndex(adapterPosition - 1);
            }
            messageRecord.adapterPosition = adapterPosition;
            // These tags expose the message date, the row position and the record's hash on the
            // view itself, so code that walks child views can read them without going through the
            // adapter.
            holder.itemView.setTag(R.id.dialog_header_name,messageRecord.getDate());
            holder.itemView.setTag(R.id.conversation_item_position, adapterPosition);
            holder.itemView.setTag(R.id.unsend_message, messageRecord.hashCode());

            ConversationViewHolder mholder = (ConversationViewHolder) holder;
            ((MessageView) mholder.getContentView()).bind(
                    messageRecord,
                    Optional.fromNullable(nextMessageRecord),
                    Optional.fromNullable(previousMessageRecord),
                    AvatarCacheFactory.create(ApplicationContext.getInstance()),
                    ActivityLifecycleHelper.getLocale(ApplicationContext.getInstance()),
                    dataHandler.getSelectedMessages(),
                    recipient,
                    highlightedMessage,
                    multiSelectMode
            );
            ((MessageView) mholder.getContentView()).setEventListener(eventListener);
            // Deletion is started from bind only while pendingLoad is false, and only for records
            // the handler still holds in its list; the ResultObserver subscription starts the
            // asynchronous delete.
            if (!pendingLoad && dataHandler.containsInList(messageRecord)) {
                dataHandler.deleteMessageAsync(messageRecord).subscribe(
                        new ResultObserver<>()
                );
            }

        } else if (holder instanceof BaseConversationViewHolder) {
            int adapterPosition = holder.getAdapterPosition();
            MessageRecord messageRecord = dataHandler.getMessageByIndex(toDataPosition(adapterPosition));
            if (messageRecord == null) {
                return;
            }
            scheduleExpireCheck(messageRecord.getReadTimestamp(), messageRecord);
            MessageRecord previousMessageRecord = null;
            if (adapterPosition > 0) {
                previousMessageRecord = dataHandler.getMessageByIndex(adapterPosition - 1);
            }
            messageRecord.adapterPosition = adapterPosition;
            AppLog.error("testconversationnotifydelete1", "set adapter->" + messageRecord + " - " + messageRecord.adapterPosition + " - " + (holder instanceof BaseTransmissionViewHolder) + " - "+adapterPosition);
            // The day label is formatted once with the device's default time zone and cached on
            // the record, so later binds reuse it without formatting again.
            if (TextUtils.isEmpty(messageRecord.dateLabel)){
                CharSequence pattern;
                pattern = "yyyy-MM-dd";
                long date = messageRecord.getDate();
                messageRecord.dateLabel=DateFormat.format(pattern,date).toString();
            }
            holder.itemView.setTag(R.id.time_header_name, messageRecord.dateLabel);

            holder.itemView.setTag(R.id.dialog_header_name,messageRecord.getDate());

            holder.itemView.setTag(R.id.conversation_item_position, adapterPosition);
            holder.itemView.setTag(R.id.unsend_message, messageRecord.hashCode());

            // The screenshot tag is true only when the message is neither view-once nor protected.
            holder.itemView.setTag(R.id.screen_shot, !messageRecord.isViewOnce() && !messageRecord.isProtected());

            BaseConversationViewHolder mholder = (BaseConversationViewHolder) holder;
            // The holder is told whether this row lies inside the inclusive visible range set by
            // updateSelectionMode.
            boolean inRange = adapterPosition >= visibleStart && adapterPosition <= visibleEnd;
            mholder.setMultiSelectMode(multiSelectMode, inRange);

            // A row starts a new visual group when the previous row exists and differs in
            // direction or sender address, or is an update message. The first row therefore never
            // counts as a corner.
            boolean isCorner = previousMessageRecord != null &&
                    (previousMessageRecord.isOutgoing() != messageRecord.isOutgoing() ||
                            !previousMessageRecord.getIndividualRecipient().getAddress().equals(messageRecord.getIndividualRecipient().getAddress()) ||
                            previousMessageRecord.isUpdate());
            mholder.bind(messageRecord, recipient, isCorner);
            mholder.setMediaListener(mediaListener);
            mholder.eventListener = eventListener;

            if (!pendingLoad && dataHandler.containsInList(messageRecord)) {
                dataHandler.deleteMessageAsync(messageRecord).subscribe(
                        new ResultObserver<>()
                );
            }
            // The row matching the highlighted record remembers its position for clearHighlight.
            // When the highlight is not animated, a clear is scheduled two seconds out; every
            // other row is explicitly unhighlighted because holders are reused.
            if (messageRecord.equals(highlightedMessage)) {
                highlightedPosition = adapterPosition;
                mholder.setHighlighted(true, highlightAnimated);
                if (!highlightAnimated) scheduleHighlightClear();
            } else {
                mholder.setHighlighted(false, highlightAnimated);
            }
            // Both values are set explicitly on every bind, so a recycled holder never keeps an
            // indent from its previous row.
            if (indented) {
                mholder.setIndent(20);
            } else {
                mholder.setIndent(0);
            }
            // A started message timer, or in an album any slide with a started timer, starts the
            // media listener's countdown. The album loop stops at the first started slide, so the
            // countdown starts at most once there.
            if (messageRecord.getExpireStarted() > 0){
                if (mediaListener != null) {
                    mediaListener.startExpireCountdown();
                }
            }
            if (messageRecord.getDataType() == SlideDeck.DataType.Album && mediaListener != null){
                for (Slide slide:((ContactShareRecord)messageRecord).getSlideDeck().getSlides()){
                    if (slide.asAttachment().getExpireStarted() > 0){
                        mediaListener.startExpireCountdown();
                        break;
                    }
                }
            }
        } else {
            // Placeholder rows created for unknown types only receive their position tag.
            holder.itemView.setTag(R.id.conversation_item_position, holder.getAdapterPosition());
        }
        EventBusUtils.post(new ImageSelectorEvent(multiSelectMode));
    }

    /**
     * 创建消息ViewHolder实体类
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0://文字右边
                viewHolder = new TextMessageViewHolder(host.getContext(), true);
                break;
            case 1://文字左边
                viewHolder = new TextMessageViewHolder(host.getContext(), false);
                break;
            case 2:
                viewHolder = new ConversationViewHolder(new ConversationUpdateItem(host.getContext()));
                break;
            case 3:
                viewHolder = new RecordMessageViewHolder(host.getContext(),true,this);
                break;
            case 4:
                viewHolder = new RecordMessageViewHolder(host.getContext(),false,this);
                break;
            case 5:
                viewHolder =  new AudioMessageViewHolder(host.getContext(),true);
                break;
            case 6:
                viewHolder =  new AudioMessageViewHolder(host.getContext(),false);
                break;
            case 7:
                viewHolder =  new ImageVideoMessageViewHolder(host.getContext(),true);
                break;
            case 8:
                viewHolder =  new ImageVideoMessageViewHolder(host.getContext(),false);
                break;
            case 9:
                viewHolder =  new DocumentMessageViewHolder(host.getContext(),true);
                break;
            case 10:
                viewHolder =  new DocumentMessageViewHolder(host.getContext(),false);
                break;
            case 11:
                viewHolder = new StickerMessageViewHolder(host.getContext(),true);
                break;
            case 12:
                viewHolder = new StickerMessageViewHolder(host.getContext(),false);
                break;
            case 13:
                viewHolder = new TextMessageViewHolder(host.getContext(),true);
                break;
            case 14:
                viewHolder = new TextMessageViewHolder(host.getContext(),false);
                break;
            case 15:
                viewHolder =  new RecordMessageViewHolder(host.getContext(),true,this);
                break;
            case 16:
                viewHolder =  new RecordMessageViewHolder(host.getContext(),false,this);
                break;
            case 17:
                viewHolder =  new AudioMessageViewHolder(host.getContext(),true);
                break;
            case 18:
                viewHolder =  new AudioMessageViewHolder(host.getContext(),false);
                break;
            case 19:
                viewHolder =  new ImageVideoMessageViewHolder(host.getContext(),true);
                break;
            case 20:
                viewHolder =  new ImageVideoMessageViewHolder(host.getContext(),false);
                break;
            case 21:
                viewHolder =  new DocumentMessageViewHolder(host.getContext(),true);
                break;
            case 22:
                viewHolder =  new DocumentMessageViewHolder(host.getContext(),false);
                break;
            case 23:
                viewHolder =  new ContactorCardMessageViewHolder(host.getContext(),true);
                break;
            case 24:
                viewHolder =  new ContactorCardMessageViewHolder(host.getContext(),false);
                break;
            case 25:
                viewHolder =  new ContactorCardMessageViewHolder(host.getContext(),true);
                break;
            case 26:
                viewHolder =  new ContactorCardMessageViewHolder(host.getContext(),false);
                break;
            case 27:
                viewHolder = new StickerMessageViewHolder(host.getContext(),true);
                break;
            case 28:
                viewHolder = new StickerMessageViewHolder(host.getContext(),false);
                break;

            case 29:
                viewHolder = new WebCallMessageViewHolder(host.getContext(), false);
                break;
            case 30:
                viewHolder = new WebCallMessageViewHolder(host.getContext(), true);
                break;

            case 31:
                viewHolder = new DecryptFailedMessageViewHolder(host.getContext(), false);
                break;
            case 32:
                viewHolder = new DecryptFailedMessageViewHolder(host.getContext(), true);
                break;
            case 33:
                viewHolder = new MapMessageViewHolder(host.getContext(), false);
                break;
            case 34:
                viewHolder = new MapMessageViewHolder(host.getContext(), true);
                break;
            case 35:
                viewHolder = new RecordWaveMessageViewHolder(host.getContext(), true, this);
                break;
            case 36:
                viewHolder = new RecordWaveMessageViewHolder(host.getContext(), false, this);
                break;
            case 37:
                viewHolder = new RecordWaveMessageViewHolder(host.getContext(), true, this);
                break;
            case 38:
                viewHolder = new RecordWaveMessageViewHolder(host.getContext(), false, this);
                break;
            case 39:
            case 41:
                viewHolder = new MarkDownMessageViewHolder(host.getContext(),true);
                break;
            case 40:
            case 42:
                viewHolder = new MarkDownMessageViewHolder(host.getContext(),false);
                break;
            case 43:
                viewHolder = new MultipleImageVideoMessageViewHolder(host.getContext(), true);
                break;
            case 44:
                viewHolder = new MultipleImageVideoMessageViewHolder(host.getContext(), false);
                break;
            case 45:
                viewHolder =  new MultipleImageVideoMessageViewHolder(host.getContext(), true);
                break;
            case 46:
                viewHolder = new MultipleImageVideoMessageViewHolder(host.getContext(), false);
                break;
            case 47:
            case 49:
                viewHolder = new VideoMessageViewHolder(host.getContext(), true);
                break;
            case 48:
            case 50:
                viewHolder = new VideoMessageViewHolder(host.getContext(), false);
                break;
            default:
                viewHolder = new RecyclerView.ViewHolder(new View(host.getContext())) {

                };
                break;
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull final RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof ConversationViewHolder) {
            ConversationViewHolder mholder = (ConversationViewHolder) holder;
            ((ListItemBinder) mholder.getContentView()).unbind();
        }

        if (holder instanceof BaseConversationViewHolder) {
            ((BaseConversationViewHolder)holder).onRecycle();
        }
    }

    /**
     * 获取缓存中消息列表数量
     */
    public int getCachedItemCount() {
        return itemCount;
    }


    /**
     * Delegates to the data handler for the voice items whose dates fall between the two bounds.
     */
    public List<Attachment2> getMessagesBetween(long leftDate, long rightDate) {
        return dataHandler.collectVoiceItems(leftDate, rightDate);
    }

    public boolean getMultiSelectMode() {
        return multiSelectMode;
    }

    /**
     * Shortcut for updating the count and then forcing a full data set refresh.
     */
    public void setItemCountAndRefresh(int count) {
        updateItemCount(count, true);
    }

    /**
     * Callback contract for the adapter's owner. The RecyclerView must be available during
     * construction; onCountsChanged gets a media count of -1 when multi-select ends.
     */
    public interface ConversationHost {
        RecyclerView getRecyclerView();
        Context getContext();
        void onCountsChanged(int selectionCount, int mediaCount, int expiringCount);
    }

    /**
     * Identity mapping here, like toAdjustedPosition. Record lookups by row go through it, except
     * the neighbour lookups in onBindViewHolder and the raw index in pulseHighlightItem.
     */
    public int toDataPosition(int pos){
        return pos;
    }
    public int toAdjustedPosition(int pos){
        return pos;
    }

    /**
     * Always zero, which matches the identity position mappings above: no rows are reserved ahead
     * of the messages.
     */
    public int getHeaderCount(){return 0;}
}
