/*
 * Renders a chat bubble holding several images or videos plus an optional formatted caption. bind
 * sets the caption, then either rebuilds the grid through layoutSlides or, when the same record
 * with the same slide count is bound again, rebinds the ImageVideoView instances cached in
 * imageViews. layoutSlides reads the slide deck's SlideLayoutInfo, builds nested horizontal and
 * vertical LinearLayouts inside the item view's imageContainer, sizes each thumbnail from its
 * entry's duration and ratios, and reports the summed content size. loadThumbnail serves both
 * paths for outgoing messages and fetches thumbnails through Glide.
 */
package com.beltadex.ant.ui.chat.conversation_viewholders;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.Attachment;
import com.beltadex.ant.attachments.AttachmentId;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.multiple_pictures.ImageVideoView;
import com.beltadex.ant.ui.chat.conversation_items.bubbles.multiple_pictures.MultipleImageVideoItemView;

import com.beltadex.ant.theme.ThemeColors;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.markdown.MarkdownParser;
import com.beltadex.ant.markdown.style.span.ListMarkSpan;
import com.beltadex.ant.mms.ImageModel;
import com.beltadex.ant.mms.Slide;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.ui.chat.SlideLayoutInfo;
import com.beltadex.ant.ui.chat.SlideLayoutUtil;
import com.beltadex.ant.util.DensityUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.whispersystems.signalservice.api.messages.SignalServiceMark;

public class MultipleImageVideoMessageViewHolder extends BaseConversationViewHolder {

    public static final String TAG = "MultipleImageVideoMessageViewHolder";

    public static String getTag() {
        return TAG;
    }

    public Recipient recipient;
    public Context context;
    /**
     * 按附件缓存已创建的图片视图，布局相同时直接复用
     */
    public HashMap<AttachmentId, ImageVideoView> imageViews = new HashMap<>();
    /**
     * True when the record being bound has the same number of slides as the previously bound one;
     * false on the first bind, when no earlier record exists.
     */
    public boolean sameLayout;

    /**
     * The bubble view is always a new MultipleImageVideoItemView, which bind and layoutSlides cast
     * bubbleView back to.
     */
    public MultipleImageVideoMessageViewHolder(Context context, boolean outgoing) {
        super(context, outgoing, new MultipleImageVideoItemView(context));
        this.context = context;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void bind(MessageRecord messageRecord, Recipient recipientDevice, boolean hasMention) {

        // Both comparisons look at the record kept from the previous bind, so they are taken
        // before super.bind is called; the casts assume every record bound here is a
        // ContactShareRecord.
        sameRecord = messageRecord.equals(this.messageRecord);
        sameLayout = this.messageRecord == null ? false : ((ContactShareRecord) messageRecord).getSlideDeck().getSlides().size() == ((ContactShareRecord) this.messageRecord).getSlideDeck().getSlides().size();


        final MultipleImageVideoItemView rMessageView = (MultipleImageVideoItemView) bubbleView;
        super.bind(messageRecord, recipientDevice, hasMention);


        List<Slide> imageVideos = ((ContactShareRecord) messageRecord).getSlideDeck().getSlides();
        recipient = recipientDevice;

        // With a null slide list the method returns before setting the caption or any thumbnails.
        if (imageVideos == null) {
            return;
        }

        // The JSON mark list is parsed with Gson, and the body is run through
        // MarkdownParser.parse, formatBody and applyMarks in that order to build the spannable
        // caption.
        if (!TextUtils.isEmpty(messageRecord.getMarksJson())){//有格式的内容
            Gson gson = new Gson();
            ArrayList<SignalServiceMark> marks = gson.fromJson(messageRecord.getMarksJson(), new TypeToken<List<SignalServiceMark>>() {
            }.getType());
            SpannableStringBuilder builder = new SpannableStringBuilder(TextUtils.isEmpty(messageRecord.getBody()) ? messageRecord.getBody() : messageRecord.getBody().replace('-','-'));

            SpannableStringBuilder spannable = applyMarks(recipientDevice, formatBody(messageRecord, MarkdownParser.parse(messageRecord.getBody(), marks, builder)), marks);

            // For every list span whose text starts with the UnorderedList marker, the marker
            // characters are deleted; SpannableStringBuilder shifts the remaining spans, so later
            // span starts stay valid after each deletion.
            ListMarkSpan[] listSpans = spannable.getSpans(0, spannable.toString().length(), ListMarkSpan.class);
            for (ListMarkSpan listSpan : listSpans) {
                if (spannable.toString().substring(spannable.getSpanStart(listSpan)).startsWith(SignalServiceMark.UnorderedList)) {
                    spannable.delete(spannable.getSpanStart(listSpan), spannable.getSpanStart(listSpan) + SignalServiceMark.UnorderedList.length());
                }
            }

            // A trailing space is appended to the formatted caption before it is shown.
            rMessageView.setContentText(spannable.append(" "));
        } else {
            //没有格式的内容
            rMessageView.setContentText(getContentText(recipientDevice));
        }

        // A different record or a different slide count always triggers a full rebuild; otherwise
        // the cached views are rebound in place.
        if (!sameLayout || !sameRecord){
            layoutSlides(rMessageView, imageVideos);
        } else {
            for (Slide slide : imageVideos) {
                // If any slide's attachment id is not in the cache, the whole grid is rebuilt once
                // and the loop stops, since layoutSlides already handles every slide.
                if (imageViews.containsKey(slide.asAttachment().getAttachmentId())) {
                    ImageVideoView temp = imageViews.get(slide.asAttachment().getAttachmentId());
                    if (temp != null) {
                        temp.bind(messageRecord, slide);

                        // Outgoing slides reload their thumbnail; incoming slides only get the
                        // default video or image drawable while their transfer is unfinished, and
                        // finished ones keep whatever the view already shows.
                        if (outgoing) {
                            loadThumbnail(slide, temp);
                        } else {
                            if (slide.getTransferState() != Attachment.TRANSFER_PROGRESS_DONE) {

                            temp.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            temp.thumbnail.setImageDrawable(slide.hasVideo() ? ThemeColors.getInstance().getDrawable(R.drawable.icon_conversation_only_preview_video_snapshot_default) : ThemeColors.getInstance().getDrawable(R.drawable.icon_conversation_only_preview_image_snapshot_default));
                            }
                        }
                        // The badge is cleared for non-ContactShareRecord records and for
                        // ContactShareRecords whose media is ready; otherwise it is left as it
                        // was.
                        if (messageRecord instanceof ContactShareRecord) {
                            if (messageRecord.isMediaReady()) {
                                rMessageView.setBadge(null, false);
                            }
                        } else {
                            rMessageView.setBadge(null, false);
                        }
                    }
                } else {
                    layoutSlides(rMessageView, imageVideos);
                    break;
                }
            }
        }
    }


    /**
     * Shows the slide's thumbnail URI through Glide, or the default video or image drawable when
     * there is no URI. The view starts in FIT_CENTER so the placeholder is not cropped, and
     * switches to CENTER_CROP only once a real image arrives.
     */
    public final void loadThumbnail(Slide slide, ImageVideoView imageVideoView){

        imageVideoView.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LogUtil.info(TAG, "load thumb-----------------------" + getAdapterPosition() + " - " + slide.getThumbnailUri());

        if (slide.getThumbnailUri() != null){
            // Glide first shows a version at a tenth of the requested size and caches both source
            // and transformed data on disk; the themed placeholder is displayed until the load
            // finishes.
            Glide.with(ApplicationContext.getInstance()).load(new ImageModel.UriImageModel(slide.getThumbnailUri())).diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail(0.1f).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            LogUtil.info(MultipleImageVideoMessageViewHolder.getTag(), "load thumb err-----------------------" + getAdapterPosition() + " - " + slide.getThumbnailUri());
                            if (e != null) e.printStackTrace();
                            imageVideoView.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            // Returning false from either callback lets Glide go on to update the
                            // target itself, with the loaded image on success.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtil.info(MultipleImageVideoMessageViewHolder.getTag(), "load thumb succ-----------------------" + getAdapterPosition() + " - " + slide.getThumbnailUri());
                            imageVideoView.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            return false;
                        }
                    }).placeholder(slide.hasVideo() ? ThemeColors.getInstance().getDrawable(R.drawable.icon_conversation_only_preview_video_snapshot_default):ThemeColors.getInstance().getDrawable(R.drawable.icon_conversation_only_preview_image_snapshot_default)).into(imageVideoView.thumbnail);
        } else {
            imageVideoView.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageVideoView.thumbnail.setImageDrawable(slide.hasVideo() ? ThemeColors.getInstance().getDrawable(R.drawable.icon_conversation_only_preview_video_snapshot_default):ThemeColors.getInstance().getDrawable(R.drawable.icon_conversation_only_preview_image_snapshot_default));
        }

    }

    /**
     * Rebuilds the grid from scratch: child views and the imageViews cache are both emptied first,
     * so the cache only holds views attached to imageContainer. Each slide at index i is paired
     * with info.entries at index i, so the layout info must have at least as many entries as there
     * are slides.
     */
    public final void layoutSlides(final MultipleImageVideoItemView rMessageView, List<Slide> imageVideos) {
        rMessageView.imageContainer.removeAllViews();
        imageViews.clear();

        SlideLayoutInfo info = ((ContactShareRecord) messageRecord).getSlideDeck().getLayoutInfo();
        // width is a 2 dp gap in pixels, taken off every thumbnail width and added once per row to
        // the height.
        int width = DensityUtil2.dpToPx(2f);
        int totalWidth = 0; //总宽度
        int totalHeight = 0; //总高度
        int rowGaps = 0; //行间距
        int columns = 0;
        int heightGap = 0;

        LinearLayout tempRowLayout = null;
        LinearLayout tempColumnLayout = null;

        for (int i = 0; i < imageVideos.size(); i++) {

            Slide imageVideo = imageVideos.get(i);
            LogUtil.debug(TAG, "slide getLocation:" + imageVideo.asAttachment().getLocation() + " getExpireStarted:" + imageVideo.asAttachment().getExpireStarted());
            SlideLayoutInfo.Entry entry = info.entries.get(i);

            // A rowStart entry opens a new horizontal row. With ratios it also creates a vertical
            // column that the following slides stack into; without ratios the column is dropped so
            // the following slides sit side by side in the row.
            if (entry.rowStart) {

                // columns counts rowStart entries and later divides totalWidth, giving the average
                // row width.
                columns++;

                if (entry.ratios != null) {
                    tempRowLayout = new LinearLayout(context);
                    tempRowLayout.setClickable(false);
                    tempRowLayout.setOrientation(LinearLayout.HORIZONTAL);

                    tempColumnLayout = new LinearLayout(context);
                    tempColumnLayout.setClickable(false);
                    tempColumnLayout.setOrientation(LinearLayout.VERTICAL);

                    rMessageView.imageContainer.addView(tempRowLayout);
                } else {

                    if (tempColumnLayout != null) {
                        tempColumnLayout = null;
                    }

                    tempRowLayout = new LinearLayout(context);
                    tempRowLayout.setClickable(false);
                    tempRowLayout.setOrientation(LinearLayout.HORIZONTAL);

                    rMessageView.imageContainer.addView(tempRowLayout);

                }
            }

            ImageVideoView imageVideoView = new ImageVideoView(context, messageRecord, imageVideo, recipient);
            imageVideoView.setIsVideo(imageVideo.hasPlayOverlay());
            imageVideoView.setTag("ImageVideoView_" + i);

            // A corner is rounded only when both its bits are set: 1 with 4 for left-top, 2 with 4
            // for right-top, 1 with 8 for left-bottom, 2 with 8 for right-bottom; e.g. flags 5
            // round only the left-top corner.
            if ((entry.cornerFlags & 1) != 0 && (entry.cornerFlags & 4) != 0) {
                imageVideoView.thumbnail.setLeftTopRadius(context.getResources().getDimension(R.dimen.image_radius));
            }

            if ((entry.cornerFlags & 2) != 0 && (entry.cornerFlags & 4) != 0) {
                imageVideoView.thumbnail.setRightTopRadius(context.getResources().getDimension(R.dimen.image_radius));
            }

            if ((entry.cornerFlags & 1) != 0 && (entry.cornerFlags & 8) != 0) {
                imageVideoView.thumbnail.setLeftBottomRadius(context.getResources().getDimension(R.dimen.image_radius));
            }

            if ((entry.cornerFlags & 2) != 0 && (entry.cornerFlags & 8) != 0) {
                imageVideoView.thumbnail.setRightBottomRadius(context.getResources().getDimension(R.dimen.image_radius));
            }

            imageViews.put(imageVideo.asAttachment().getAttachmentId(), imageVideoView);

            // Worked example: with a base point of 600×400, baseSize is 300; an entry duration of
            // 500 gives a width of ceil(0.5 × 300) = 150 px, and thumbSize is ceil(300 × 0.814) =
            // 245.
            Point point = SlideLayoutUtil.baseSize;
            float baseSize;
            baseSize = Math.max(point.x, point.y) * 0.5f;
            int finalWidth = (int) Math.ceil(entry.duration / 1000f * baseSize);

            float thumbSize = 0;
            thumbSize = (int) Math.ceil(baseSize * 0.814f);
            heightGap = Math.round(SlideLayoutUtil.gapUnit * 7f);

            int finalHeight = 0;
            // For a stacked column the height sums each ratio times thumbSize plus one heightGap
            // per index step, e.g. ratios {0.5, 0.5} with startIndex 0 and endIndex 1 give 123 +
            // 123 + heightGap.
            if (entry.ratios != null) {

                for (int j = 0; j < entry.ratios.length; j++) {
                    finalHeight += (int) Math.ceil(thumbSize * entry.ratios[j]);

                    if (j > 0) {
                        // Each other column member later adds exactly this amount to totalWidth
                        // (gap taken off, then added back), so subtracting it here makes a column
                        // count only once. It reads imageVideos at i + j, so the ratios must not
                        // run past the end of the list.
                        totalWidth -= (int) Math.ceil(info.entryMap.get(imageVideos.get(i + j)).duration / 1000f * baseSize);
                    }
                }

                finalHeight += (entry.endIndex - entry.startIndex) * heightGap;

            } else {
                //一个高度和宽度
                finalHeight = (int) Math.ceil(entry.ratio * thumbSize);
            }

            // A height above thumbSize is clamped for stacked entries to thumbSize plus one gap
            // per extra ratio (3 ratios add two gaps, 2 add one, 1 adds none); entries without
            // ratios are not clamped.
            if (finalHeight > thumbSize) {
                if (entry.ratios != null) {
                    if (entry.ratios.length == 3)
                        finalHeight = (int) (thumbSize + width * 2);
                    else if (entry.ratios.length == 2)
                        finalHeight = (int) (thumbSize + width);
                    else
                        finalHeight = (int) (thumbSize);
                }

            }

            // Height and one gap are accumulated only from the first entry of each row.
            if (entry.rowStart) {
                rowGaps += width;

                totalHeight += finalHeight;

            }

            // The thumbnail loses one gap while totalWidth gains it back, so with a 4 px gap a 150
            // px entry becomes a 146 px thumbnail and totalWidth still grows by 150.
            finalWidth -= width;

            totalWidth += width;
            totalWidth += finalWidth;

            imageVideoView.setThumbnailSize(finalWidth, finalHeight);

            if (outgoing) {
                loadThumbnail(imageVideo, imageVideoView);
            } else {

                if (imageVideo.getTransferState() != Attachment.TRANSFER_PROGRESS_DONE) {
                    imageVideoView.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageVideoView.thumbnail.setImageDrawable(imageVideo.hasVideo() ? ThemeColors.getInstance().getDrawable(R.drawable.icon_conversation_only_preview_video_snapshot_default) : ThemeColors.getInstance().getDrawable(R.drawable.icon_conversation_only_preview_image_snapshot_default));
                }
            }

            if (messageRecord instanceof ContactShareRecord) {
                if (messageRecord.isMediaReady()) {
                    rMessageView.setBadge(null, false);
                }
            } else {
                rMessageView.setBadge(null, false);
            }

            // The first slide of a stacked row goes into the row followed by the column, and the
            // slides after it go into the column. Without a column, slides go straight into the
            // current row; a slide met before any rowStart entry is not attached.
            if (tempColumnLayout != null) {
                if (entry.rowStart && entry.ratios != null) {
                    tempRowLayout.addView(imageVideoView);
                    tempRowLayout.addView(tempColumnLayout);
                } else {
                    tempColumnLayout.addView(imageVideoView);
                }
            } else if (tempRowLayout != null) {
                tempRowLayout.addView(imageVideoView);
            }
        }

        // The zero check avoids dividing by zero when no entry starts a row; the container is made
        // non-clickable and disabled once laid out.
        rMessageView.setContentSize(totalWidth / (columns == 0 ? 1 : columns), totalHeight + rowGaps);
        LogUtil.debug(TAG, "setImageSize:" + totalWidth / (columns == 0 ? 1 : columns) + " * " + (totalHeight + rowGaps));
        rMessageView.imageContainer.setClickable(false);
        rMessageView.imageContainer.setEnabled(false);

    }

    @Override
    public void onContentClick() {
        super.onContentClick();
        LogUtil.info(TAG, "click content-----------------------" + getAdapterPosition() + " - " + messageRecord.getLogInfo());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
