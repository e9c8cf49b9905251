/*
 * Renders a chat bubble whose message carries a thumbnail slide: an image, other media, a document
 * or a shared location. updateFooter drives the binding. It picks one of two footers, takes the
 * thumbnail slide from the record's slide deck, and calls bindThumbnail, which sets up the
 * transfer controls and overlays, sizes the view with measureThumbnail and loads the image through
 * Glide. updateFooter then reads location fields from the message body and installs the click
 * listeners. Taps on contentContainer2 go through ThumbnailClickDispatcher, which hands completed
 * attachments to ThumbnailClickListener to open a location, an album preview or a document
 * preview.
 */
package com.beltadex.ant.chat.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.beans.LocationInfo;
import com.beltadex.ant.components.ConversationItemFooter;
import com.beltadex.ant.components.TransferControlView;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.events.ConversationItemEvent;
import com.beltadex.ant.events.HideKeyboardEvent;
import com.beltadex.ant.events.PreviewChatAlbumEvent;
import com.beltadex.ant.image.ImageLoadCallback;
import com.beltadex.ant.jobs.AttachmentDownloadJob;
import com.beltadex.ant.jobs.AttachmentUploadJob;
import com.beltadex.ant.jobs.MmsDownloadJob;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.ImageModel;
import com.beltadex.ant.mms.ImageRequests;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.mms.SlideClickListener;
import com.beltadex.ant.theme.ThemeColors;
import com.beltadex.ant.ui.chatfile.PreviewAlbumActivity;
import com.beltadex.ant.ui.chatfile.PreviewDocActivity;
import com.beltadex.ant.util.DebugLog;
import com.beltadex.ant.util.ViewUtil;
import com.beltadex.ant.util.concurrent.ListenableFuture;
import com.beltadex.ant.util.concurrent.SettableFuture;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import java.util.concurrent.TimeUnit;

import org.whispersystems.libsignal.util.guava.Optional;

public abstract class ConversationThumbnailItem extends ConversationTextItem {

    public static final String TAG2 = ConversationThumbnailItem.class.getSimpleName();
    public ImageView        thumbnailView;
    public ImageView        playOverlayView;
    public TextView         failedView;
    public TextView captionView;
    public RelativeLayout contentContainer2;
    public ConversationItemFooter footer2;

    /**
     * Pixel size computed by measureThumbnail and written into thumbnailView's layout params by
     * bindThumbnail. These are doubles so the ratio divisions keep their fractions until the int
     * cast.
     */
    public     double            measuredWidth;
    public     double            measuredHeight;

    public Slide     slide;


    /**
     * Stays absent until getTransferControls first looks up the view. Code that only hides or
     * updates the controls checks isPresent so it does not trigger that lookup.
     */
    public   Optional<TransferControlView>  transferControls = Optional.absent();

    public  Attachment      attachment;
    // 位置
    public String longitude;
    /**
     * Filled by updateFooter from the message body. ThumbnailClickListener treats the message as a
     * location only when both latitude and longitude are non-null.
     */
    public String  latitude;
    public String address;
    /**
     * Index of the maps URL in the body, or -1 when there is none; set by updateFooter.
     * measureThumbnail uses it to choose its fallback sizes. Until updateFooter first runs it
     * holds 0, which counts as "present".
     */
    public int mapsUrlIndex;

    public @Nullable SlideClickListener thumbnailClickListener = null;
    public @Nullable
    SlideClickListener downloadClickListener   = null;

    public ConversationThumbnailItem(Context context, boolean showing) {
        super(context, showing);
    }

    public void setDownloadClickListener(@Nullable SlideClickListener listener) {
        this.downloadClickListener = listener;
    }

    /**
     * Attached to the transfer controls in bindThumbnail. It reads downloadClickListener and slide
     * when the click happens, not when it is created, so updateFooter can set
     * DownloadClickedListener after calling bindThumbnail and still have it used.
     */
    public class DownloadButtonClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            LogUtil.error(TAG2,"onClick() for download button");

            if (downloadClickListener != null && slide != null) {
                downloadClickListener.onClick(v, slide);
            } else {
                LogUtil.warn(TAG2,"Received a download button click, but unable to execute it. slide: " + slide + "  downloadClickListener: " + downloadClickListener);
            }

        }
    }

    public void setThumbnailClickListener(SlideClickListener listener) {
        thumbnailClickListener = listener;
    }

    public class ThumbnailClickListener implements SlideClickListener {
        public long lastClickTime;
        @Override
        public void onClick(View view, final Slide slide) {
            // 屏蔽快速点击
            if (System.currentTimeMillis() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            DebugLog.debug(TAG2, "ThumbnailClickListener--- isShowCheckBox:" +  selectionMode);
            if (PreviewAlbumActivity.isMediaMimeType(slide.getContentType()) && slide.getUri()!=null) {
                // A media slide with both coordinates is opened as a location. If either string
                // fails to parse as a double, the exception is swallowed and nothing opens; the
                // code does not fall back to the album preview.
                if (getLongitude(ConversationThumbnailItem.this) !=null && getLatitude(ConversationThumbnailItem.this) !=null){
                    try {
                        LocationInfo locationInfo_s = new LocationInfo();
                        locationInfo_s.latitude = Double.valueOf(getLatitude(ConversationThumbnailItem.this));
                        locationInfo_s.longitude = Double.valueOf(getLongitude(ConversationThumbnailItem.this));
                        locationInfo_s.address = getAddress(ConversationThumbnailItem.this);
                        EventBusUtils.post(new ConversationItemEvent(locationInfo_s));
                    }catch (NumberFormatException e1){}
                }else {
                    Intent intent = new Intent(context, PreviewAlbumActivity.class);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(slide.getUri(), slide.getContentType());
                    intent.putExtra("address", recipient.getAddress());
                    intent.putExtra("outgoing", messageRecord.isOutgoing());
                    intent.putExtra("date", messageRecord.getTimestamp());
                    intent.putExtra("size", slide.asAttachment().getSize());
                    intent.putExtra("form_conversation", true);
                    intent.putExtra("left_is_recent", false);
                    // The preview intent is posted on the event bus rather than started here, so
                    // whoever receives PreviewChatAlbumEvent launches it.
                    EventBusUtils.post(new PreviewChatAlbumEvent(intent));
                }
            } else if (slide.getUri() != null) {
                // Non-media slides with a URI open in the document preview. The cast requires the
                // slide's attachment to be a DatabaseAttachment, or it throws ClassCastException.
                final MediaDatabase.MediaRecord mediaRecord = new MediaDatabase.MediaRecord((DatabaseAttachment) slide.asAttachment(),
                        recipient.getAddress(),
                        messageRecord.getTimestamp(),
                        messageRecord.isOutgoing());

                 PreviewDocActivity.launch(getContext(), mediaRecord, false);

            }
        }
    }
    /**
     * Checks run in a fixed order: a failed record posts event 1030; otherwise a non-empty failure
     * reason shows the send-failed screen; only after those does a tap open the attachment, and
     * only when its transfer is done and it has a data URI.
     */
    public class ThumbnailClickDispatcher implements OnClickListener {
        private void runDelayedClick(Integer i) throws Exception {
            showSendFailedActivity();
        }
        @Override
        public void onClick(View view) {
            DebugLog.debug(TAG2, "ThumbnailClickDispatcher click");
            if (messageRecord.isFailed()) {
                DebugLog.debug(TAG2, "failedfailedfailed");
                EventBusUtils.post(new EventMessage(1030, messageRecord));
            } else if (!TextUtils.isEmpty(messageRecord.getFailureReason())) {
                EventBusUtils.post(new HideKeyboardEvent());
                // The send-failed screen is shown 50 ms after HideKeyboardEvent is posted, on the
                // main thread. The emitted value is ignored, and the empty error handler drops any
                // exception from showSendFailedActivity.
                io.reactivex.Flowable.just(0)
                        .delay(50L, TimeUnit.MILLISECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((i) -> runDelayedClick(i), (t) -> {
                        });
            }else if (thumbnailClickListener != null && slide != null && slide.asAttachment().getDataUri() != null
                    && slide.getTransferState() == Attachment.TRANSFER_PROGRESS_DONE) {
                DebugLog.debug(TAG2, "ThumbnailClickDispatcher click2");
                thumbnailClickListener.onClick(view, slide);
            }
        }
    }

    /**
     * Returns the fixed layout height, or 0 when there are no params. Math.max turns MATCH_PARENT
     * (-1) and WRAP_CONTENT (-2) into 0, so any positive result means a real fixed size.
     * getDefaultWidth works the same way.
     */
    private int getDefaultHeight() {
        ViewGroup.LayoutParams params = null;
        params = thumbnailView.getLayoutParams();
        if (params != null) {
            return Math.max(params.height, 0);
        }
        return 0;
    }

    private int getDefaultWidth() {
        ViewGroup.LayoutParams params = null;
        params = thumbnailView.getLayoutParams();
        if (params != null) {
            return Math.max(params.width, 0);
        }
        return 0;
    }

    /**
     * An outgoing attachment with no digest is treated as an upload in progress: it is stored in
     * the upload job's static pause field and the message is marked paused. Anything else is added
     * to the download job's pause set by attachment id.
     */
    private void pauseTransfer(View view) {
        if (messageRecord.isOutgoing() && attachment.getDigest() == null) {
            AttachmentUploadJob.sPauseAttach = attachment;
            DatabaseFactory.getMmsDatabase(context).markAsPaused(messageRecord.getId());
        } else {
            AttachmentDownloadJob.addPauseAttachment(attachment.getAttachmentId());
        }
    }

    public final void measureThumbnail() {
        measuredWidth = attachment.getWidth();
        measuredHeight = attachment.getHeight();

        // A zero in either dimension means the size is unknown, so the bubble takes the maximum
        // width and height and returns early. This skips the scaling and the fallbacks below.
        if (measuredWidth == 0 || measuredHeight == 0) {
            measuredWidth = (double) getResources().getDimensionPixelSize(R.dimen.media_bubble_max_width);
            measuredHeight = (double) getResources().getDimensionPixelSize(R.dimen.media_bubble_max_height);
            return;
        }
        int minWidth = getResources().getDimensionPixelSize(R.dimen.media_bubble_min_size);
        int minHeight = getResources().getDimensionPixelSize(R.dimen.media_bubble_min_size);
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.media_bubble_max_width);
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.media_bubble_max_height);

        boolean widthInBounds = measuredWidth >= minWidth && measuredWidth <= maxWidth;
        boolean heightInBounds = measuredHeight >= minHeight && measuredHeight <= maxHeight;

        DebugLog.debug(TAG2, "measure widthInBounds:" + widthInBounds + "heightInBounds:" + heightInBounds);
        if (!widthInBounds || !heightInBounds) {
            // In these cases, the width, height, or both are out of bounds. The image is scaled
            // while keeping its aspect ratio, then clamped to the bounds.

            double minWidthRatio = (double) attachment.getWidth() / (double) minWidth;
            double maxWidthRatio = (double) attachment.getWidth() / (double) maxWidth;
            double minHeightRatio = (double) attachment.getHeight() / (double) minHeight;
            double maxHeightRatio = (double) attachment.getHeight() / (double) maxHeight;

            DebugLog.debug(TAG2, "measure minWidthRatio:" + minWidthRatio
                    + "maxWidthRatio:" + maxWidthRatio
                    + "minHeightRatio:" + minHeightRatio
                    + "maxHeightRatio:" + maxHeightRatio);
            // Shrinking case, with example bounds min 100, max width 240, max height 320. A
            // 1000x500 image gives maxWidthRatio 4.17 and maxHeightRatio 1.56. Width has the
            // larger ratio, so both sides are divided by 4.17, giving 240x120; 120 passes the min
            // clamp.
            if (maxWidthRatio > 1 || maxHeightRatio > 1.) {

                // The dimension(s) are at least one of too large, and we have to shrink the image to fit.
                // However, we want to maintain the aspect ratio.
                if (maxWidthRatio >= maxHeightRatio) {
                    // Width is the bigger difference, so let's shrink that to fit and allow the height to
                    // be cropped (in relative terms, less).
                    measuredWidth = measuredWidth / maxWidthRatio;
                    measuredHeight = measuredHeight / maxWidthRatio;
                    DebugLog.debug(TAG2, "measure1 measuredWidth:" + measuredWidth
                            + "measuredHeight:" + measuredHeight);
                } else {
                    // Height is the bigger difference; shrink that to fit.
                    measuredWidth = measuredWidth / maxHeightRatio;
                    measuredHeight = measuredHeight / maxHeightRatio;
                    DebugLog.debug(TAG2, "measure2 measuredWidth:" + measuredWidth
                            + "measuredHeight:" + measuredHeight);
                }

                // Shrinking can push the shorter side below the minimum. It is clamped up, so a
                // very wide image ends up cropped rather than thinner than the minimum size.
                measuredWidth = Math.max(measuredWidth, minWidth);
                measuredHeight = Math.max(measuredHeight, minHeight);
                DebugLog.debug(TAG2, "measure3 measuredWidth:" + measuredWidth
                        + "measuredHeight:" + measuredHeight);
            } else if (minWidthRatio < 1 || minHeightRatio < 1) {

                // In these cases, one or both of the dims are too small, and we have to enlarge the
                // image while maintaining the aspect ratio.
                if (minWidthRatio <= minHeightRatio) {
                    // The width is the lesser enlargement; go ahead and enlarge the width to fit, and allow
                    // the height to be cropped (to a lesser degree).
                    measuredWidth = measuredWidth / minWidthRatio;
                    measuredHeight = measuredHeight / minWidthRatio;
                    DebugLog.debug(TAG2, "measure4 measuredWidth:" + measuredWidth
                            + "measuredHeight:" + measuredHeight);
                } else {
                    // The height is the lesser enlargement.
                    measuredWidth = measuredWidth / minHeightRatio;
                    measuredHeight = measuredHeight / minHeightRatio;
                    DebugLog.debug(TAG2, "measure5 measuredWidth:" + measuredWidth
                            + "measuredHeight:" + measuredHeight);
                }

                // Enlarging case, with the same example bounds: a 50x80 image gives minWidthRatio
                // 0.5 and minHeightRatio 0.8. The smaller ratio, 0.5, wins, so dividing by it
                // gives 100x160, then each side is clamped to its maximum.
                measuredWidth = Math.min(measuredWidth, maxWidth);
                measuredHeight = Math.min(measuredHeight, maxHeight);
                DebugLog.debug(TAG2, "measure6 measuredWidth:" + measuredWidth
                        + "measuredHeight:" + measuredHeight);
            }
        }

        // The zero case returned earlier, so here a non-positive attachment height can only be
        // negative. The fallback is the fixed layout height, else the max height when a maps URL
        // is present, else the max width. Width mirrors this with the two dimensions swapped.
        if (measuredHeight <= 0 || attachment.getHeight() <= 0) {
            if (getDefaultHeight() > 0) {
                measuredHeight = getDefaultHeight();
            } else {
                measuredHeight = (mapsUrlIndex != -1 ? getResources().getDimensionPixelSize(R.dimen.media_bubble_max_height) :
                        getResources().getDimensionPixelSize(R.dimen.media_bubble_max_width));
            }
        }

        if (measuredWidth <= 0 || attachment.getWidth() <= 0) {
            if (getDefaultWidth() > 0) {
                measuredWidth = getDefaultWidth();
            } else {
                measuredWidth = (mapsUrlIndex != -1 ? getResources().getDimensionPixelSize(R.dimen.media_bubble_max_width) :
                        getResources().getDimensionPixelSize(R.dimen.media_bubble_max_height));
            }
        }

        DebugLog.debug(TAG2, "measure measuredWidth  :" + measuredWidth + "measuredHeight  :" + measuredHeight);
    }

    /**
     * Hides the transfer controls if they were already looked up, then loads the URI with Glide,
     * with disk caching off and a cross-fade. Success switches to CENTER_CROP; failure switches to
     * FIT_CENTER and shows the blank drawable. Both listener methods return false, so Glide still
     * delivers to the target. The future goes to ImageLoadCallback; nothing else here sets it.
     */
    public final @NonNull ListenableFuture<Boolean> loadThumbnail(@NonNull ImageRequests glideRequests,
                                                                   @NonNull Uri           uri)
    {
        SettableFuture result = new SettableFuture<Boolean>();
        DebugLog.debug("testadapter", "setImageResource " + uri.getPath() + "   width:" + measuredWidth + "  height:" + measuredHeight);

        if (transferControls.isPresent()) {
            getTransferControls().setVisibility(View.GONE);
        }
        Glide.with(context).load(new ImageModel.UriImageModel(uri))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transition(DrawableTransitionOptions.withCrossFade()).listener(new RequestListener<Drawable>() {

                    @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    return false;
                }

                @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (e != null) e.printStackTrace();

                    thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    return false;
                }

            }).error(R.drawable.blank)
                .into(new ImageLoadCallback(thumbnailView, result));

        return result;
    }

    /**
     * Shows the slide's placeholder drawable directly with FIT_CENTER, without a Glide request.
     * Nothing in this method sets the returned future.
     */
    public final @NonNull ListenableFuture<Boolean> loadPlaceholder(@NonNull ImageRequests glideRequests,
                                                               @NonNull Slide slide)
    {
        SettableFuture result = new SettableFuture<Boolean>();
        DebugLog.debug(TAG2, "buildPlaceholderGlideRequest width:" + measuredWidth + "height:" + measuredHeight);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbnailView.setImageDrawable(slide.getPlaceHolder());
        return result;
    }



    /**
     * Looks up the view by id once and caches it in transferControls; later calls reuse it.
     */
    private TransferControlView getTransferControls() {
        if (!transferControls.isPresent()) {
            transferControls = Optional.of((TransferControlView)ViewUtil.findById(this, R.id.transfer_controls));
        }
        return transferControls.get();
    }

    /**
     * Order matters: controls, overlay and expired state are set first. measureThumbnail then
     * needs attachment already assigned, as updateFooter does before calling this. The image load
     * comes last, after the layout size is set.
     */
    @SuppressLint("SetTextI18n")
    @UiThread
    public void bindThumbnail(@NonNull  ImageRequests glideRequests, boolean showControls, boolean is_scale) {
        if (showControls) {
            getTransferControls().setVisibility(View.VISIBLE);
            // The key joins the URI string and the message id, for example a URI ending "/7" with
            // id 42 gives ".../742". A slide without a URI uses its hash code instead.
            slide.setMsgItemKey(slide.getUri() == null ? String.valueOf(slide.hashCode()) : slide.getUri().toString() + messageRecord.getId());
            getTransferControls().setSlide(slide);
            getTransferControls().setDownloadClickListener(new DownloadButtonClickListener());
            getTransferControls().getProgressWheel().setFgColorStart(ThemeColors.getInstance().getColor(R.color.th_circle_color));
            getTransferControls().getProgressWheel().setFgColorEnd(ThemeColors.getInstance().getColor(R.color.th_circle_color));
        } else if (transferControls.isPresent()) {
            getTransferControls().setVisibility(View.GONE);
        }

        // The play overlay shows only when the slide has one and its transfer is done, unless
        // is_scale forces it on.
        if (slide.hasPlayOverlay() && (slide.getTransferState() == Attachment.TRANSFER_PROGRESS_DONE || is_scale)) {
            playOverlayView.setVisibility(VISIBLE);
        } else {
            playOverlayView.setVisibility(GONE);
        }

        if (slide.getTransferState() == Attachment.TRANSFER_PROGRESS_EXPIRED) {
            failedView.setVisibility(VISIBLE);
            thumbnailView.setBackground(getResources().getDrawable(R.drawable.wind_bg_primary_dark_shape));
        } else {
            failedView.setVisibility(GONE);
            thumbnailView.setBackground(null);
        }

        invalidate();
        measureThumbnail();

        LogUtil.error("testadapter","setimage->"+messageRecord.getId() + " - " +slide.getUri() + " - " +slide.getThumbnailUri() + " - " + slide.getContentType());
        // The int cast truncates the measured doubles, so 120.9 becomes 120 pixels.
        thumbnailView.getLayoutParams().width = (int) measuredWidth;
        thumbnailView.getLayoutParams().height = (int) measuredHeight;

        // The thumbnail URI takes priority, then the placeholder. With neither, any earlier
        // request on the view is cleared, so a recycled view does not show a stale image.
        if (slide.getThumbnailUri()!=null) {
            loadThumbnail(glideRequests, slide.getThumbnailUri());

        } else if (slide.hasPlaceholder()) {
            loadPlaceholder(glideRequests, slide);
        } else {
            glideRequests.clear(thumbnailView);
        }
    }
    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void updateFooter() {
        super.updateFooter();
        contentContainer2.setOnClickListener(wrapClickListener(new ThumbnailClickDispatcher()));
        setOnLongClickListener(longClickListener);
        // With no display body, footer2 shows the status and the text footer is hidden; with a
        // body, the roles swap. Exactly one footer receives the record.
        if (TextUtils.isEmpty(messageRecord.getDisplayBody())) {
            footer2.setVisibility(VISIBLE);
            footer.setVisibility(GONE);
            footer2.setMessageRecord(messageRecord, locale);
        } else {
            footer.setVisibility(VISIBLE);
            footer2.setVisibility(GONE);
            footer.setMessageRecord(messageRecord, locale);
        }

        // Failed messages get no transfer controls; ThumbnailClickDispatcher routes their taps to
        // event 1030 instead.
        final boolean showControls = !messageRecord.isFailed();

        // The cast requires the record to be a ContactShareRecord, or it throws
        // ClassCastException. The slide deck must also supply a non-null thumbnail slide, since
        // the next line dereferences it.
        slide = ((ContactShareRecord)messageRecord).getSlideDeck().getThumbnailSlide();
        attachment = slide.asAttachment();

        bindThumbnail(sessionContext, showControls, false);
        String body = messageRecord.getDisplayBody().toString();
        mapsUrlIndex = (body.indexOf("https://maps.google.com"));
        // A body starting with this marker is split on "#!#" into four parts: parts[1] is the
        // address, and parts[2] and parts[3] are coordinates. Any other count clears the fields.
        if (body.startsWith("(AntLocation****XidSseDLdsw88996***)")) {
            String[] parts = body.split("#!#");
            if (parts.length == 4){
                latitude = parts[2];//纬度
                longitude = parts[3];//经度
                address = parts[1];//地址
            } else {
                latitude = longitude = address = null;
            }
            statusText.setText(R.string.ConversationItem_link_to_location);

        } else if (mapsUrlIndex != -1) {
            // The maps form is split on the literal "#$#" (escaped for regex). With three parts,
            // the address is the body text before the last "http". With any other count, the
            // fields keep whatever values they had.
            String[] parts = body.split("#\\$#");
            if (parts.length == 3){
                latitude = parts[1];//纬度
                longitude = parts[2];//经度
                address = body.substring(0, body.lastIndexOf("http"));//地址
            }
            statusText.setText(R.string.ConversationItem_link_to_location);
        }else {
            // Non-location bodies clear the coordinates, which is what ThumbnailClickListener
            // checks; address is left unchanged.
            latitude = longitude = null;
        }

        // Fresh listener instances on each bind, so the click debounce does not carry over from a
        // previous message shown in this view.
        setThumbnailClickListener(new ThumbnailClickListener());
        setDownloadClickListener(new DownloadClickedListener());
        // Cancelling on the transfer controls pauses the upload or download instead of discarding
        // it.
        getTransferControls().setOnCancelListener((v) ->{pauseTransfer(v);});

        captionView.setVisibility(View.GONE);

    }

    @Override
    public boolean applyBodyLayout() {
        // Returning false for an empty body leaves layout to the caller; footer2 already carries
        // the status in that case.
        if (TextUtils.isEmpty(messageRecord.getDisplayBody())) return false;
        // MAX_VALUE >> 2 fits in MeasureSpec's 30 size bits, so the footer measures at its natural
        // width.
        footer.measure(MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));

        int lineCount = statusText.getLineCount();
        int statusTextRealWidth = statusText.getMeasuredWidth();
        if (lineCount > 1) {
            statusTextRealWidth = (int) statusText.getLayout().getLineWidth(lineCount - 1);
        }
        if (footer.getMeasuredWidth() + statusTextRealWidth + ViewUtil.dpToPx(getContext(), 40)
                < bubble.getMeasuredWidth() - 40) {
            // Right alignment is used only for multi-line text whose last line is at least 60 dp
            // shorter than the widest line; otherwise the inline layout is used.
            if (lineCount > 1 && (statusText.getMeasuredWidth() - statusTextRealWidth >= ViewUtil.dpToPx(getContext(), 60))) {
                return setMetaAlignedRight();
            } else {
                return setMetaInline();
            }
        } else {
            return setMetaBelowBody();
        }
    }

    @Override
    public boolean setMetaInline() {
        return true;
    }

    @Override
    public void setClickable(boolean clickable) {
        // The transfer controls follow only if already looked up, which avoids a view lookup from
        // within a setter.
        super.setClickable(clickable);
        if (transferControls.isPresent()) transferControls.get().setClickable(clickable);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        if (transferControls.isPresent()) transferControls.get().setFocusable(focusable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        contentContainer2.setOnClickListener(wrapClickListener(l));
    }

    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        contentContainer2.setOnLongClickListener(l);
    }

    /**
     * Set as downloadClickListener by updateFooter and reached through
     * DownloadButtonClickListener. MMS notifications fetch the whole message. Other messages write
     * transfer state 1 to the attachment table before queuing the attachment download, so the
     * database shows the new state before the job runs.
     */
    public class DownloadClickedListener implements SlideClickListener {
        @Override
        public void onClick(View view,final Slide slide) {
            DebugLog.debug(TAG2, "DownloadClickedListener---");
            if(messageRecord.isMmsNotification()){
                ApplicationContext.from(context).getJobManager().add(new MmsDownloadJob(context,messageRecord.getId(), messageRecord.getThreadId(),false));
            }else {
                DatabaseFactory.getAttachmentDatabase(context).setTransferState(messageRecord.getId(), slide.asAttachment(), 1);
                ApplicationContext.from(context).getJobManager().add(new AttachmentDownloadJob(context, messageRecord.getId(), slide.asAttachment().getAttachmentId(), true));
            }

        }
    }

    // 获取纬度
    public static String getLatitude(ConversationThumbnailItem conversationThumbnailItem) {
        return  conversationThumbnailItem.latitude;
    }

    // 获取经度
    public static String getLongitude(ConversationThumbnailItem conversationThumbnailItem) {
        return  conversationThumbnailItem.longitude;
    }

    //获取地址
    public static String getAddress(ConversationThumbnailItem conversationThumbnailItem) {
        return  conversationThumbnailItem.address;
    }

    /**
     * These static getters read the instance fields directly, with no checks, and can return null
     * before updateFooter has run.
     */
    public static SlideClickListener getThumbnailClickListener(ConversationThumbnailItem conversationThumbnailItem) {
        return  conversationThumbnailItem.thumbnailClickListener;
    }
    public static Slide getSlide(ConversationThumbnailItem conversationThumbnailItem) {
        return  conversationThumbnailItem.slide;
    }

    public static SlideClickListener getDownloadClickListener(ConversationThumbnailItem conversationThumbnailItem) {
        return  conversationThumbnailItem.downloadClickListener;
    }


}
