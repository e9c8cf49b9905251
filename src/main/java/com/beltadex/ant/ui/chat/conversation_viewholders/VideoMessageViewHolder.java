/*
 * Binds one video message in the chat list. It sizes the bubble from the attachment, builds the
 * caption text, and then shows either a thumbnail or placeholder, or inline playback once the
 * attachment transfer is done. Playback always goes through scheduleLoadVideo, which waits 50 ms
 * before loading and shows thumbnails instead while the isScrolling flag is set. Scroll-state
 * events on the main thread set and clear that flag. Screen on/off events resume or pause the
 * player, an unregister event cancels pending loads and releases the player, and onProgress writes
 * transfer size or remaining expiry time into the overlay text.
 */
package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.events.ScreenStatusEvent;
import com.beltadex.ant.events.ScrollStateChangedEvent;
import com.beltadex.ant.events.UnreagisterConversationEventsEvent;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.VideoItemView;
import com.beltadex.ant.util.Constant;

import com.beltadex.ant.markdown.MarkdownParser;
import com.beltadex.ant.markdown.style.span.ListMarkSpan;
import com.beltadex.ant.mms.ImageModel;
import core.mms.VideoLoadRequest;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.util.DateFormatUtil;
import com.beltadex.ant.util.PreferenceUtil;
import app.ant.core.util.RandomStringUtil;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.api.messages.SignalServiceMark;

/**
 * 说明:  视频消息 item
 */
public class VideoMessageViewHolder extends BaseTransmissionViewHolder {

  public static final String TAG = "VideoMessageViewHolder";

  /**
   * Bubble view cast to VideoItemView, assigned at the start of bindData; the loaders and event
   * handlers below dereference it, so they rely on bindData having run first.
   */
  public VideoItemView videoItemView = null;
  public boolean      outgoing;
  /**
   * Created with the no-argument constructor, so it posts to the looper of the thread that built
   * the holder; the delayed video load runs there.
   */
  public Handler      handler   = new Handler();
  /**
   * Most recently posted load task, kept so a newer scheduleLoadVideo call or the unregister event
   * can remove it before it runs.
   */
  public Runnable     loadVideoRunnable;
  /**
   * Set on the first DRAGGING scroll event and cleared only on IDLE, so it stays true through
   * SETTLING; while true, scheduleLoadVideo shows the thumbnail instead of loading video.
   */
  public boolean      isScrolling;

  /**
   * URI last handed to the player; the load task compares it with the current attachment to avoid
   * reloading a video that is already playing.
   */
  public Uri          loadedVideoUri;

  public VideoMessageViewHolder(Context context, boolean outgoing) {
    super(context, outgoing, new VideoItemView(context));
  }

  /**
   * Captures direction and resets the item view before the base binding; the rest of the method
   * reads the slide that the base binding leaves behind.
   */
  @Override public void bindData(MessageRecord messageRecord, Recipient recipient, boolean passwordMessage) {
    videoItemView = (VideoItemView) bubbleView;
    videoItemView.setIsVideo(false);
    outgoing = messageRecord.isOutgoing();

    super.bindData(messageRecord, recipient, passwordMessage);

    // If the base binding left no slide, a ContactShareRecord's first slide is used; otherwise
    // binding stops here with the caption and playback untouched.
    if (slide == null) {
      if (messageRecord instanceof ContactShareRecord) {
        slide = ((ContactShareRecord) messageRecord).getSlideDeck().getFirstSlide();
      }

      if (slide == null) {
        return;
      }
    }
      // Worked example: a 1080x1920 attachment gives dp2px(720) by dp2px(1280); the float division
      // keeps fractions, so a width of 100 becomes 66.67 before conversion.
      LogUtil.error(TAG,"setData");
      // 视频显示尺寸按 1.5 倍缩小
      videoItemView.setVideoDimensions(DensityUtil2.dp2px(slide.asAttachment().getWidth() / 1.5f),
          DensityUtil2.dp2px(slide.asAttachment().getHeight() / 1.5f));

    // With marks present, the text goes through markdown parsing, formatBody and then applyMarks,
    // in that order, and each step returns the builder that the next one takes.
    if (!TextUtils.isEmpty(messageRecord.getMarksJson())) {

      Gson gson = new Gson();
      // Gson builds an ArrayList for a List type token, which is what lets the result be assigned
      // to an ArrayList here.
      ArrayList<SignalServiceMark> marks = gson.fromJson(messageRecord.getMarksJson(), new TypeToken<List<SignalServiceMark>>(){}.getType());

      // The replace is only called on a non-empty body, so a null body is never dereferenced at
      // this step.
      String messageContent = TextUtils.isEmpty(messageRecord.getBody()) ? messageRecord.getBody() : messageRecord.getBody().replace('-', '-');
      SpannableStringBuilder builder = new SpannableStringBuilder(messageContent);
      // The parser is given the raw body together with the builder, which already holds
      // messageContent.
      builder = MarkdownParser.parse(messageRecord.getBody(), marks, builder);
      builder = formatBody(messageRecord, builder);
      builder = applyMarks(recipient, builder, marks);

      // Removes the literal unordered-list marker at the start of each list span; each span start
      // is read inside the loop, after earlier deletions, so offsets stay correct as the text
      // shrinks.
      ListMarkSpan[] spans = builder.getSpans(0, builder.toString().length(), ListMarkSpan.class);
      if (spans.length > 0) {
        for (ListMarkSpan span : spans) {
          int spanStart = builder.getSpanStart(span);

          String substring = builder.toString().substring(spanStart);

          if (substring.startsWith(SignalServiceMark.UnorderedList)) {
            builder.delete(spanStart, spanStart + SignalServiceMark.UnorderedList.length());
          }
        }
      }
      // A trailing space is appended after the formatted caption.
      videoItemView.setContentText(builder.append(" "));


    } else {
      // With no marks JSON, the plain content text supplied by the base holder is used.
      videoItemView.setContentText(getContentText(recipient));
    }

    // An outgoing message with a finished transfer is queued for playback; an unfinished one hides
    // the player and shows the thumbnail.
    if (isOutgoingMsg) {
      LogUtil.error(TAG,"isOutgoing slide.getUri"+slide.getUri()+""+slide.asAttachment().getAttachmentId()+" - "+ (slide.getTransferState() == Attachment.TRANSFER_PROGRESS_DONE));
      if (slide.getTransferState() == Attachment.TRANSFER_PROGRESS_DONE) {
        scheduleLoadVideo();
      } else {
        loadThumb(true);
      }

    } else {
      // An incoming message still transferring gets the loading placeholder; an incoming finished
      // one starts nothing here and plays once scheduleLoadVideo runs from onRecycle or a
      // scroll-idle event.
      if (slide.getTransferState() != Attachment.TRANSFER_PROGRESS_DONE) {
        // The tag marks the thumbnail as showing a placeholder; a successful Glide load clears it
        // to an empty string.
        videoItemView.videoPlayer.thumbnailView.setTag("chat_file_loading_video");
        videoItemView.videoPlayer.playerContainer.setVisibility(View.GONE);
        videoItemView.videoPlayer.thumbnailView.setVisibility(View.VISIBLE);
        videoItemView.videoPlayer.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        videoItemView.videoPlayer.thumbnailView.setImageDrawable(slide.hasVideo() ? ThemeColors.getInstance().getDrawable(R.drawable.seal_chat_loading_video_bg) : ThemeColors.getInstance().getDrawable(R.drawable.seal_chat_loading_video_bg_2));
        LogUtil.error(TAG,"isOutgoing no");
      }
    }

    // The overlay is cleared except for a ContactShareRecord that is not merged, which keeps
    // whatever onProgress wrote.
    if (!(messageRecord instanceof ContactShareRecord) || messageRecord.isMerged()) {
      videoItemView.setOverlayText(null, false);
    }
  }

  @Override public void clearContent() {
    super.clearContent();
    ((VideoItemView) bubbleView).setOverlayText(null, true);
  }

  /**
   * Clears the overlay and queues a load; if the list is scrolling, that becomes a thumbnail-only
   * refresh.
   */
  @Override public void onRecycle() {
    super.onRecycle();
    ((VideoItemView) bubbleView).setOverlayText(null, true);
    scheduleLoadVideo();
  }

  /**
   * A positive byteCount shows "received/total", or only the total once the transfer has failed;
   * zero or negative shows the total size, plus the remaining lifetime when expiry is near.
   */
  @Override public void onProgress(long byteCount, long sumByte) {
    super.onProgress(byteCount, sumByte);
    if (byteCount > 0) {
      if (slide.asAttachment().getTransferState() == Attachment.TRANSFER_PROGRESS_FAILED) {
        ((VideoItemView) bubbleView).setOverlayText(RandomStringUtil.formatSize(sumByte), true);
      } else {
        ((VideoItemView) bubbleView).setOverlayText(RandomStringUtil.formatSize(byteCount) + "/" + RandomStringUtil.formatSize(sumByte), true);
      }

    } else {

      // 显示阅后即焚消息剩余时间（3 天以内）
      long expireTimestamp = slide.asAttachment().getExpirTimestamp();
      // Current time is taken from Constant.getServerTime applied to the local clock, so the
      // countdown is measured against the same clock as the expiry timestamp.
      long deletedAfterTime = Constant.getServerTime(System.currentTimeMillis());

      long countdown = expireTimestamp - deletedAfterTime;

      // 259200000 ms is 3 × 24 × 3600 × 1000, i.e. three days; for example, an expiry two hours
      // ahead gives 7200000 and shows the timer, while a past expiry gives a non-positive value
      // and shows only the size.
      if (countdown <= 259200000L && countdown > 0) {
         String timeText =  RandomStringUtil.formatSize(sumByte) + " "
             +  DateFormatUtil.formatRemainingTime(ApplicationContext.getInstance(), expireTimestamp - deletedAfterTime);

        SpannableString spannableString = new SpannableString(timeText);

        // The colour and size spans cover only the formatted remaining-time part, which follows
        // the size text and a space.
        int start = timeText.indexOf(DateFormatUtil.formatRemainingTime(ApplicationContext.getInstance(),
            expireTimestamp - deletedAfterTime));
        int end = start + DateFormatUtil.formatRemainingTime(ApplicationContext.getInstance(),
                                                    expireTimestamp - deletedAfterTime).length();
        spannableString.setSpan(new ForegroundColorSpan(ThemeColors.getInstance().getColor(outgoing ? R.color.seal_chat_timer_outgoing_color
                                                                              : R.color.seal_chat_timer_incoming_color)),
                                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The true flag makes the 12 a size in dip rather than pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(12, true),
                                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ((VideoItemView) bubbleView).setOverlayText(spannableString, true);
      } else {
        ((VideoItemView) bubbleView).setOverlayText(RandomStringUtil.formatSize(sumByte), true);
      }
    }
  }

  /**
   * When the flag is true, the player container is hidden, the thumbnail is shown, and the flag is
   * passed to setIsVideo; when false, visibility is left as it is and only the image is refreshed.
   */
  public final void loadThumb(boolean today) {
    LogUtil.error(TAG,"setData loadThumb");
    if (today) {
      videoItemView.videoPlayer.playerContainer.setVisibility(View.GONE);
      videoItemView.videoPlayer.thumbnailView.setVisibility(View.VISIBLE);
    }
    if (slide.getThumbnailUri() != null) {
      videoItemView.setIsVideo(today);
      // Loads through the application context, caches with DiskCacheStrategy.ALL, and requests a
      // half-size thumbnail first.
      Glide.with(ApplicationContext.getInstance())
                                        .load(new ImageModel.UriImageModel(slide.getThumbnailUri()))
          .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .thumbnail(0.5f)
                                        .listener(new RequestListener<Drawable>() {
                                          @Override
                                          public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            LogUtil.error(TAG,"load thumb err-----------------------" + getAdapterPosition() + " - "+slide.getThumbnailUri());
                                            if (e != null) {
                                              e.printStackTrace();
                                            }
                                            videoItemView.videoPlayer.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                            videoItemView.videoPlayer.thumbnailView.setTag("chat_file_loading_video");
                                            return false;
                                          }

                                          @Override
                                          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            LogUtil.error(TAG,"load thumb succ-----------------------" + getAdapterPosition() + " - "+slide.getThumbnailUri());
                                            videoItemView.videoPlayer.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            videoItemView.videoPlayer.thumbnailView.setTag("");
                                            return false;
                                          }
                                        })
                                        .placeholder(slide.hasVideo() ? ThemeColors.getInstance().getDrawable(R.drawable.seal_chat_loading_video_bg) : ThemeColors.getInstance().getDrawable(R.drawable.seal_chat_loading_video_bg_2))
                                        .into(videoItemView.videoPlayer.thumbnailView);

    } else {
      // With no thumbnail URI, a placeholder is shown unless the message is outgoing with a
      // finished transfer, in which case the view is left unchanged.
      if (!outgoing || slide.getTransferState() != Attachment.TRANSFER_PROGRESS_DONE) {
        videoItemView.videoPlayer.thumbnailView.setTag("chat_file_loading_video");
        videoItemView.videoPlayer.playerContainer.setVisibility(View.GONE);
        videoItemView.videoPlayer.thumbnailView.setVisibility(View.VISIBLE);
        videoItemView.videoPlayer.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        videoItemView.videoPlayer.thumbnailView.setImageDrawable(slide.hasVideo() ? ThemeColors.getInstance().getDrawable(R.drawable.seal_chat_loading_video_bg) : ThemeColors.getInstance().getDrawable(R.drawable.seal_chat_loading_video_bg_2));
        LogUtil.error(TAG,"isOutgoing no2");
      }
    }

  }

  /**
   * Calls made within 50 ms of each other collapse into one load, because each call removes the
   * previously posted task before posting its own.
   */
  public final void scheduleLoadVideo() {
    if (isScrolling) {
      loadThumb(true);
      return;
    } else {
      if (loadVideoRunnable != null) {
        handler.removeCallbacks(loadVideoRunnable);
        LogUtil.error(TAG,"过滤多次刷新 loadVideo-----------------------" + getAdapterPosition() + " - "+(slide == null ? null : slide.asAttachment().getDataUri()));
      }
    }

    handler.postDelayed(loadVideoRunnable = new Runnable() {
      @Override
      public void run() {
        // The slide is re-read when the task runs, since the holder may have been rebound or
        // cleared during the delay.
        if (slide == null) {
          return;
        }
        if (slide.getTransferState() == Attachment.TRANSFER_PROGRESS_DONE) {
          // Reloads when the player is idle, nothing was loaded yet, the attachment URI differs,
          // or the thumbnail is still visible; the same URI already playing with the thumbnail
          // hidden is skipped.
          if (slide != null
          && slide.asAttachment().getDataUri() != null
              && (!videoItemView.videoPlayer.isPlaying() || loadedVideoUri == null
              || !slide.asAttachment().getDataUri().equals(loadedVideoUri) || videoItemView.videoPlayer.thumbnailView.getVisibility() == View.VISIBLE)) {
            LogUtil.error(TAG,"loadVideo-----------------------" + getAdapterPosition() + " - "+slide.asAttachment().getDataUri());
            // The previous player source is released before the new request is loaded.
            videoItemView.videoPlayer.release();
            videoItemView.videoPlayer.load(new VideoLoadRequest(videoItemView.getContext(), slide.asAttachment().getDataUri(),
                                                  slide.asAttachment().getContentType(),
                                                  slide.asAttachment().getSize(),
                                                  slide.asAttachment().getCaption(),
                                                  slide.asAttachment().getUploadTimestamp()), true);
            loadedVideoUri = slide.asAttachment().getDataUri();
            videoItemView.setIsVideo(false);
          }
        } else {
          // An incoming transfer that is not finished shows the placeholder instead of playing.
          if (!outgoing) {
            videoItemView.videoPlayer.thumbnailView.setTag("chat_file_loading_video");
            videoItemView.videoPlayer.playerContainer.setVisibility(View.GONE);
            videoItemView.videoPlayer.thumbnailView.setVisibility(View.VISIBLE);
            videoItemView.videoPlayer.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            videoItemView.videoPlayer.thumbnailView.setImageDrawable(slide.hasVideo() ? ThemeColors.getInstance().getDrawable(R.drawable.seal_chat_loading_video_bg) : ThemeColors.getInstance().getDrawable(R.drawable.seal_chat_loading_video_bg_2));
            LogUtil.error(TAG,"isOutgoing no3");
          }
        }
      }
    }, 50);
  }

  /**
   * 用来接收屏幕状态事件的监听器
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onScreenStatus(ScreenStatusEvent event) {
    // Screen-on resumes only for a finished transfer; screen-off pauses only if the player exists
    // and is playing.
    LogUtil.error(TAG,"onScreenStatus:"+event.isScreenOn);
    if (event.isScreenOn) {
      if (slide != null && slide.getTransferState() == Attachment.TRANSFER_PROGRESS_DONE) {
        videoItemView.videoPlayer.resume();
      }
    } else {
      if (videoItemView.videoPlayer != null && videoItemView.videoPlayer.isPlaying()) {
        videoItemView.videoPlayer.pause();
      }

    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onScrollStateChangedEvent(ScrollStateChangedEvent event) {
    // IDLE clears the flag and queues a load; only the first DRAGGING event switches to
    // thumbnails, and SETTLING just logs while the flag stays set.
    switch (event.state) {
      case RecyclerView.SCROLL_STATE_IDLE:
        LogUtil.error(TAG,"onScrollStateChangedEvent SCROLL_STATE_IDLE-----------------------" + event.state);
        isScrolling = false;
        videoItemView.videoPlayer.setScrollStateChanged(false);
        scheduleLoadVideo();
        break;
      case RecyclerView.SCROLL_STATE_DRAGGING:
        LogUtil.error(TAG,"onScrollStateChangedEvent SCROLL_STATE_DRAGGING-----------------------" + event.state);
        if (!isScrolling) {
          isScrolling = true;
          videoItemView.videoPlayer.setScrollStateChanged(true);
          loadThumb(false);
        }
        break;
      case RecyclerView.SCROLL_STATE_SETTLING:
        LogUtil.error(TAG,"onScrollStateChangedEvent SCROLL_STATE_SETTLING-----------------------" + event.state);
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUnregister(UnreagisterConversationEventsEvent event) {
    LogUtil.error(TAG,"onUnregister");
      // Cancels any pending load before releasing the player, so a queued task cannot start
      // playback afterwards.
      if (loadVideoRunnable != null) {
        handler.removeCallbacks(loadVideoRunnable);
      }
      if (videoItemView.videoPlayer != null) {
        videoItemView.videoPlayer.release();
      }
  }

  @Override
  public void onClick() {
    super.onClick();
    LogUtil.error(TAG,"click content-----------------------" + getAdapterPosition() + " - "+messageRecord.getId());
    // Acts only when a listener is set and the slide has a URI with a finished transfer.
    if (eventListener != null
        && slide != null
        && slide.getUri() != null
        && slide.getTransferState() == Attachment.TRANSFER_PROGRESS_DONE) {
      if (videoItemView.videoPlayer != null && slide.hasVideo()) {
        try {
          // Saves the playback position keyed by the slide URI string; any exception is printed so
          // the click still goes ahead.
          PreferenceUtil.saveVideoPosition(videoItemView.getContext(), slide.getUri().toString(), videoItemView.videoPlayer.getContentPosition());
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      }
      // 视频播放中，此时进入预览时需 pause 视频
      if (videoItemView.videoPlayer.isPlaying()) {
        videoItemView.videoPlayer.pause();
      }
      eventListener.onMediaClick((ContactShareRecord) messageRecord);
    }
  }

  @Override public void onDetach() {
    super.onDetach();
  }

  @Override
  public void refreshView() {
    super.refreshView();
    LogUtil.error(TAG,"refreshView-----------------------" + getAdapterPosition() + " - "+slide.asAttachment().getDataUri());
  }
}
