/*
 * Binds a voice-message bubble and drives its playback through the PlayerManager instance shared
 * by all holders. bind resets the download and play indicators and detaches this holder's
 * playerListener from the shared player if it is the active one; onContentClick retries or cancels
 * an unfinished transfer, or starts playback. While playing, playerListener writes the elapsed
 * time into the static durationCache keyed by attachment id and shows it via buildDurationText.
 * The onTransmission callbacks refresh the duration text, and two EventBus subscribers stop
 * playback on request.
 */
package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.AttachmentId;
import com.beltadex.ant.events.StopMediaPlayEvent;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.IncomingMessageItemLayout;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.RecordItemView;
import com.beltadex.ant.ui.chat.view_controller.ConversationAdapter;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.event.EventMessage;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.audio.AudioPlayer;
import com.beltadex.ant.audio.PlayerBase;
import com.beltadex.ant.audio.PlayerItem;
import com.beltadex.ant.audio.PlayerManager;
import com.beltadex.ant.mms.Attachment2;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.ui.call.AccountStateManager;
import com.beltadex.ant.util.AppLog;
import com.beltadex.ant.util.DateFormatUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class RecordMessageViewHolder extends BaseTransmissionViewHolder {
    public static final String TAG = "RecordMessageViewHolder";

    /**
     * Holds the constructor's outgoing flag as passed; buildDurationText uses it to pick the
     * colour of the remaining-time suffix.
     */
    public boolean incoming;
    public ConversationAdapter adapter;

    public PlayerManager   audioPlayer;

    /**
     * Static, so one map is shared by every instance, and any holder's onRecycle clears it for all
     * of them.
     */
    public static HashMap<AttachmentId, long[]> durationCache = new HashMap<>();

    public RecordMessageViewHolder(Context context, boolean outgoing, ConversationAdapter adapter) {
        super(context, outgoing, new RecordItemView(context));
        this.incoming = outgoing;
        this.adapter = adapter;
        // Incoming bubbles get the unread marker view created up front because bind,
        // onContentClick and onTransmissionComplete later set its state.
        if(!outgoing)
        {
            ((IncomingMessageItemLayout)itemLayout).ensureRecordUnreadView();
        }
        // The output mode is read from preferences each time a holder is created and applied to
        // the shared player.
        audioPlayer = PlayerManager.getInstance(context);
        audioPlayer.setAudioOutputMode(PreferenceUtil.getAudioOutputMode(context));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void bind(MessageRecord messageRecord, Recipient recipientDevice, boolean hasMention) {

        // The listener is removed only when it is this holder's own, so a rebound holder stops
        // receiving progress for its old message without clearing another holder's listener.
        if (playerListener == audioPlayer.getListener())
            audioPlayer.setListener(null);

        if(!outgoing)
            ((IncomingMessageItemLayout)itemLayout).setRecordUnreadState(false);

        ((RecordItemView)bubbleView).setVoiceDownloadState(false);
        ((RecordItemView)bubbleView).setPlayState(false);
        super.bind(messageRecord, recipientDevice, hasMention);
        // Without a slide, the indicators stay in their reset state of not downloaded and not
        // playing.
        if(slide == null)
            return;

        // The download indicator is set for non-ContactShareRecord records, and for
        // ContactShareRecords only once their media is ready.
        if(messageRecord instanceof ContactShareRecord) {

            if (messageRecord.isMediaReady()) {
                ((RecordItemView)bubbleView).setVoiceDownloadState(true);
            }
        }
        else{
            ((RecordItemView)bubbleView).setVoiceDownloadState(true);
        }

    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        durationCache.clear();
        if (playerListener == audioPlayer.getListener())
            audioPlayer.setListener(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onContentClick() {
        super.onContentClick();
        LogUtil.info("testimagebubble", "click content-----------------------" + getAdapterPosition() + " - " + messageRecord.getLogInfo());
        // A missing URI or unfinished transfer never plays: failed or pending transfers are
        // retried, a started one is cancelled, and any other state does nothing. Playback then
        // needs an online account, and all audio already playing is stopped first.
        if(slide == null)
            return;

        if(slide.getUri() == null || slide.getTransferState() != Attachment.TRANSFER_PROGRESS_DONE){
            if(mediaListener != null) {
                if (slide.getTransferState() == Attachment.TRANSFER_PROGRESS_FAILED ||
                        slide.getTransferState() == Attachment.TRANSFER_PROGRESS_PENDING) {
                    mediaListener.onRetryTransfer((ContactShareRecord) messageRecord);
                }
                else if(slide.getTransferState() == Attachment.TRANSFER_PROGRESS_STARTED)
                {
                    mediaListener.onCancelTransfer((ContactShareRecord) messageRecord);
                }
            }
            return;
        }
        if(mediaListener != null)mediaListener.onMediaClicked(messageRecord);
        if(AccountStateManager.getInstance().isOffline())
        {
            ToastUtil.showToast(itemLayout.getContext(), R.string.no_network);
            return;
        }
        AudioPlayer.stopAll();
        // An unread incoming message sets its unread state and enables auto-play over the
        // adapter's messages between this thread and timestamp, so the following voice messages
        // can continue.
        if(!outgoing &&  adapter != null && ((Attachment2) slide).isUnread()) {
            ((IncomingMessageItemLayout)itemLayout).setRecordUnreadState(true);
            audioPlayer.setAutoPlayList(true, messageRecord.getThreadId(), adapter, adapter.getMessagesBetween(messageRecord.getThreadId(), messageRecord.getTimestamp()));
        }
        ((Attachment2) slide).setSenderAddress(messageRecord.getIndividualRecipient().getAddress().toString());
        ((Attachment2) slide).setTimestamp(messageRecord.getTimestamp());
        // The slide is tagged with the sender address and timestamp before it is passed to the
        // shared player along with this holder's listener.
        audioPlayer.play(500L , (Attachment2) slide, playerListener);
    }

    @Override
    public void onTransmissionComplete() {
        super.onTransmissionComplete();
        AppLog.debug(TAG, "transmissionComplete");
        ((RecordItemView)bubbleView).setVoiceDownloadState(true);
        ((RecordItemView)bubbleView).setText(buildDurationText(slide.getVoiceDuration(), false));

        // If the shared player is already on this attachment, the holder re-registers its listener
        // and shows the playing state; the cache entry is seeded with the full voice duration when
        // absent.
        if(canPlay(audioPlayer, (Attachment2) slide)) {

            long[] duration = durationCache.get(slide.asAttachment().getAttachmentId());
            if (duration == null) {
                duration = new long[]{slide.getVoiceDuration()};
                durationCache.put(slide.asAttachment().getAttachmentId(), duration);
            }
            audioPlayer.setListener(playerListener);
            ((RecordItemView)bubbleView).setPlayState(true);

        }else{

            // Otherwise an incoming bubble shows the attachment's unread state.
            if(!outgoing)
                ((IncomingMessageItemLayout)itemLayout).setRecordUnreadState(((Attachment2) slide).isUnread());

        }
    }

    @Override
    public void onTransmissionFailed() {
        super.onTransmissionFailed();
        AppLog.debug(TAG, "transmissionFailed");
        ((RecordItemView)bubbleView).setText(buildDurationText(slide.getVoiceDuration(), true));


    }

    @Override
    public void onTransmissionPending() {
        super.onTransmissionPending();
        AppLog.debug(TAG, "transmissionPending");
        ((RecordItemView)bubbleView).setText(buildDurationText(slide.getVoiceDuration(), true));
    }

    @Override
    public void onTransmissionStarted() {
        super.onTransmissionStarted();
        AppLog.debug(TAG, "transmissionStarted");
        ((RecordItemView)bubbleView).setText(buildDurationText(slide.getVoiceDuration(), false));
    }

    /**
     * Formats a millisecond duration as mm:ss in UTC so no time zone offset is added. Integer
     * division truncates before ceil, so 65 400 ms becomes 65 000 ms and reads 01:05.
     */
    public final CharSequence buildDurationText(long voiceDuration, boolean upload) {
        String durationString;

        long duration = (long) Math.ceil(voiceDuration / 1000);
        duration *= 1000;

        SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        durationString = timeFormat.format(duration);


        // The remaining time is expiry minus server time; the 259 200 000 ms bound equals 72
        // hours. With upload true, an expiry two days away gets the styled suffix, while an
        // expired one shows only mm:ss.
        long timeRemaining = slide.asAttachment().getExpirTimestamp() - Constant.getServerTime(System.currentTimeMillis());

        // 即将过期（三天内）时在时长后追加剩余时间
        if (upload && timeRemaining <= 259200000L && timeRemaining > 0) {
            String temp = durationString + " " + DateFormatUtil.formatRemainingTime(ApplicationContext.getInstance(), timeRemaining);

            SpannableString spannableString = new SpannableString(temp);
            // The colour and 12 sp size spans cover the first occurrence of the remaining-time
            // text in the combined string.
            int start = temp.indexOf(DateFormatUtil.formatRemainingTime(ApplicationContext.getInstance(), timeRemaining));
            int end = start + DateFormatUtil.formatRemainingTime(ApplicationContext.getInstance(), timeRemaining).length();
            spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getInstance().getColor(incoming ? R.color.white_alpha_80 : R.color.black_alpha_60)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(12, true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            return spannableString;
        }

        return durationString;

    }

    /**
     * True only when the shared player has a current item and that item matches the given
     * attachment.
     */
    public boolean canPlay(PlayerManager playerManager, Attachment2 attachment2) {
        return playerManager.getCurrentItem() != null
                && playerManager.getCurrentItem().matches(attachment2);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopAudio(EventMessage<Uri> event) {

        // Only code 1034 events whose URI equals this slide's URI stop the player; every other
        // event is ignored.
        if (event.getCode() != 1034) return;

        Uri uri = event.getData();
        if (uri == null || audioPlayer == null || slide == null || !uri.equals(slide.getUri()))
            return;

        audioPlayer.stop();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopMedia(StopMediaPlayEvent event) {

        // Stops both the shared player and all AudioPlayer playback, whichever message is playing.
        if (audioPlayer != null)
            audioPlayer.stop();
        AudioPlayer.stopAll();

    }

    /**
     * Registered with the shared player on click, or in onTransmissionComplete when this slide is
     * already the current item; its callbacks update this holder's bubble.
     */
    public PlayerBase.PlayerListener playerListener = new PlayerBase.PlayerListener() {

        @Override
        public void onProgress(PlayerItem playerItem, int progress, long sentTimestamp) {

            // Elapsed time is progress minus sentTimestamp, e.g. progress 12 000 with
            // sentTimestamp 2 000 stores 10 000 and shows 00:10; negative differences are skipped.
            long playedPercent = progress - sentTimestamp;
            if (playedPercent < 0) return;

            long[] duration = durationCache.get(slide.asAttachment().getAttachmentId());
            if (duration == null) {
                duration = new long[]{0};
                durationCache.put(slide.asAttachment().getAttachmentId(), duration);
            }

            duration[0] = playedPercent;
            ((RecordItemView)bubbleView).setText(buildDurationText(duration[0], false));
        }

        @Override
        public void onStarted(PlayerItem playerItem) {
            ((RecordItemView)bubbleView).setPlayState(true);
        }


        // On stop the text returns to the item's full duration and the play state is cleared.
        @Override
        public void onStopped(PlayerItem playerItem) {
            ((RecordItemView)bubbleView).setText(buildDurationText(playerItem.getDuration(), false));
            ((RecordItemView)bubbleView).setPlayState(false);
        }
    };


    /**
     * Returns the live static map itself, so changes made through it affect every holder.
     */
    public static HashMap getDurationCache() {
        return durationCache;
    }
}
