/*
 * Shows a chat bubble for a photo or video message: a player view sized from the media's aspect
 * ratio, an optional caption below it, and overlays drawn over the media (status icons, a small
 * text badge, an expired notice). Setters such as setVideoDimensions, setContentText,
 * setOverlayText, setExpired and setIsVideo create child views lazily, toggle their visibility and
 * request layout. onMeasure turns the video size into a media box and caches it in
 * mediaWidth/mediaHeight; onLayoutContent then stacks the media under the base class's header
 * views and centres the icons on it. setHighlighted and clearHighlight tint the thumbnail and the
 * bubble background, fading the tint out on a delayed animation.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationTextView;
import com.beltadex.ant.video.VideoPlayerView;

import com.beltadex.ant.util.DensityUtil2;

/**
 * The base class supplies the header views, the footer, the transfer icons and the expired flag
 * that this view lays out around the media.
 */
public class VideoItemView extends BaseTransmissionItemView {

  public VideoPlayerView videoPlayer;
  public TextView        overlayText;
  public TextView        expiredText;
  public ImageView       videoIcon;
  public ConversationTextView contentText;

  public int videoWidth;
  public int videoHeight;
  public int minVideoSize;
  public int thinMargin;
  /**
   * Inset on each side of the media, subtracted from the media width to get the width offered to
   * the sender, forward, quote and caption views.
   */
  public int mediaInset;
  /**
   * Cached media box from the last onMeasure; zero means it must be recomputed, which
   * setVideoDimensions forces.
   */
  public int mediaWidth;
  public int mediaHeight;
  public int iconSize;
  public int textPadding;
  
  public boolean highlighted;
  /**
   * Set when a highlight was requested with defer, so that a later un-highlight knows there is a
   * tint to clear.
   */
  public boolean pendingHighlight;
  public boolean isVideo;
  /**
   * Width of the overlay badge, kept so that updateOverlayText only requests layout when the width
   * really changes.
   */
  public int     overlayTextWidth;
  public int     overlayTextHeight;

  public VideoItemView(@NonNull Context context) {
    this(context, null);
  }

  public VideoItemView(@NonNull Context context,
                       @Nullable AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public VideoItemView(@NonNull Context context,
                       @Nullable AttributeSet attrs,
                       int defStyleAttr)
  {
    this(context, attrs, defStyleAttr, 0);
  }

  public VideoItemView(@NonNull Context context,
                       @Nullable AttributeSet attrs,
                                         int defStyleAttr,
                                         int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews(context);
  }

  private void onPlayerClick(View v) {
    if (bubbleListener != null) {
      bubbleListener.onContentClick();
    }
  }

  /**
   * The badge is sized to fit the text plus textPadding on both sides: at density 1 a caption 30
   * px wide gives 30 + 4 * 2 = 38 px, and onMeasure applies it as an exact width.
   */
  public final void updateOverlayText(@NonNull CharSequence caption) {

    float textWidth       = overlayText.getPaint().measureText(caption.toString());
    int   newOverlayWidth = (int) (textWidth + textPadding * 2);

    overlayText.setText(caption);
    if (newOverlayWidth != overlayTextWidth) {
      overlayTextWidth = newOverlayWidth;
      overlayText.requestLayout();
    }
  }

  /**
   * Undoes every tint set by setHighlighted, using the same conditions, so the thumbnail, the
   * expired background layer and the bubble background all return to transparent.
   */
  public final void clearHighlight() {
    highlighted = false;
    videoPlayer.thumbnailView.setColorFilter(Color.TRANSPARENT);
    if (expired && videoPlayer.thumbnailView.getBackground() != null) {
      videoPlayer.thumbnailView.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
    }

    // The bubble background is only tinted when a quote or caption is shown, so it is only reset
    // under the same condition.
    if (quoteView != null && quoteView.getVisibility() == View.VISIBLE ||
        contentText != null && contentText.getVisibility() == View.VISIBLE) {

      int backgroundColor = Color.TRANSPARENT;
      getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
    }

  }

  public final void initViews(@NonNull Context context) {

    // Set before any child exists; used by the base class.
    footerFlag = true;

    textPadding        = DensityUtil2.dpToPx(4.0F);
    overlayTextHeight  = DensityUtil2.dpToPx(17.0F);
    minVideoSize       = DensityUtil2.dpToPx(110.0F);
    thinMargin         = DensityUtil2.dpToPx(1.0F);
    mediaInset         = DensityUtil2.dpToPx(3.0F);
    iconSize           = DensityUtil2.dpToPx(40.0F);

    videoPlayer = new VideoPlayerView(context);
    videoPlayer.setClickable(true);
    // A tap anywhere on the media is reported to the bubble listener as a content click.
    videoPlayer.setOnClickListener(this::onPlayerClick);
    addView(videoPlayer);
  }


  @Override
  public void setHighlighted(boolean newHighLightStatus, boolean defer) {

    // Only a change from not highlighted to highlighted starts the effect; while highlighted stays
    // true (including after a deferred request), further calls with true do nothing until
    // clearHighlight resets it.
    if (newHighLightStatus && !highlighted) {

      highlighted = true;

      // Light grey at alpha 178 of 255 (about 70% opaque), fading to the same grey at alpha 0.
      final int highlightColorFrom = Color.argb(178,238,238,238);
      final int highlightColorTo   = Color.argb(  0,238,238,238);
      final int colorFrom = getBubbleHightLightColor();

      if (expired && videoPlayer.thumbnailView.getBackground() != null)
        videoPlayer.thumbnailView.getBackground().setColorFilter(highlightColorFrom, PorterDuff.Mode.SRC_ATOP);

      if (quoteView != null && quoteView.getVisibility() == View.VISIBLE ||
          contentText != null && contentText.getVisibility() == View.VISIBLE) {
        getBackground().setColorFilter(colorFrom, PorterDuff.Mode.SRC_ATOP);
      }


      // With defer the thumbnail tint and fade are skipped; the background tints stay until a call
      // with false clears them through pendingHighlight.
      if (defer) {
        pendingHighlight = true;
        return;
      }

      // The thumbnail is made opaque only for the animation and set back to alpha 0 when it ends
      // or is cancelled.
      videoPlayer.thumbnailView.setAlpha(1.f);
      videoPlayer.thumbnailView.setColorFilter(highlightColorFrom);

      // The tint holds for 800 ms and then fades over 500 ms with a decelerating curve, so it
      // vanishes about 1.3 s after the call.
      ApplicationContext.getInstance().postDelayedToHandler(new Runnable() {
        @Override
        public void run() {

          removeCallbacks(this);

          AnimatorSet set = new AnimatorSet().setDuration(500);

          ValueAnimator colorAnimation = ValueAnimator.ofArgb(highlightColorFrom, highlightColorTo);
          colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              int color = (Integer) animation.getAnimatedValue();
              videoPlayer.thumbnailView.setColorFilter(color);
              if (expired && videoPlayer.thumbnailView.getBackground() != null) {
                videoPlayer.thumbnailView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
              }
            }
          });


          set.playTogether(colorAnimation);
          // End and cancel both clear the highlight, so an interrupted fade never leaves a tint
          // behind.
          set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              unhighlight(VideoItemView.this);
              videoPlayer.thumbnailView.setAlpha(0.f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
              super.onAnimationCancel(animation);
              unhighlight(VideoItemView.this);
              videoPlayer.thumbnailView.setAlpha(0.f);
            }
          });
          set.setInterpolator(new DecelerateInterpolator());
          set.start();

        }
      }, 800);


    }
    else if (!newHighLightStatus && pendingHighlight) {
      clearHighlight();
      pendingHighlight = false;
    }

  }

  public static void unhighlight(VideoItemView videoItemView) {
    videoItemView.clearHighlight();
  }

  /**
   * Resetting the cached media box only when the size changes lets the same dimensions be set
   * again without forcing a new measure.
   */
  public void setVideoDimensions(int width, int height) {
    boolean changed = (videoWidth != width || videoHeight != height);
    videoWidth  = width;
    videoHeight = height;
    if (changed) {
      mediaHeight = 0;
      mediaWidth  = 0;
      requestLayout();
    }
  }

  /**
   * A non-empty text shows the badge and hides the player's own caption; an empty or null text
   * hides the badge and shows the caption again. If the badge was never created, empty text
   * changes nothing.
   */
  public void setOverlayText(@Nullable CharSequence text, boolean animate) {
    if (!TextUtils.isEmpty(text)) {
      if (videoPlayer.caption != null) videoPlayer.caption.setVisibility(View.GONE);
      // A badge that is already visible only needs its text and width updated, with no fade-in.
      if (overlayText != null && overlayText.getVisibility() == View.VISIBLE) {
        updateOverlayText(text);
        return;
      }

      if (overlayText == null) {
        overlayText = new TextView(getContext());
        overlayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        overlayText.setTextColor(Color.WHITE);
        overlayText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.call_count_backgroud));
        overlayText.setGravity(Gravity.CENTER);
        // The width starts at 0 because onMeasure measures the badge with overlayTextWidth, which
        // updateOverlayText sets next.
        overlayText.setLayoutParams(new ViewGroup.LayoutParams(0, overlayTextHeight));
        addView(overlayText);
      } else {
        overlayText.setVisibility(View.VISIBLE);
        overlayText.setAlpha(1f);
      }

      updateOverlayText(text);

      if (animate) {
        ObjectAnimator.ofFloat(overlayText, View.ALPHA, 0, 1).setDuration(50).start();
      }

    } else if (overlayText != null) {
      // A hidden badge is left alone, which also keeps the player caption as it is.
      if (overlayText.getVisibility() == View.GONE) return;
      if (animate) {
        Animator animator = ObjectAnimator.ofFloat(overlayText, View.ALPHA, 1, 0).setDuration(50);
        // The text is cleared only after the 50 ms fade-out ends or is cancelled, so the badge
        // keeps its text while fading.
        animator.addListener(new AnimatorListenerAdapter() {
          public final void hideOverlayText() {
            overlayText.setVisibility(View.GONE);
            overlayText.setText(null);
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            hideOverlayText();
          }

          @Override
          public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            hideOverlayText();
          }
        });
        animator.start();
      } else {
        overlayText.setVisibility(View.GONE);
        overlayText.setText(null);
      }
      if (videoPlayer.caption != null) videoPlayer.caption.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The media box comes from the cache when both sides are set; otherwise it is derived from the
    // video size, never exceeding the width the bubble allows and never going below minVideoSize
    // on a side unless that limit forces it. For example, with minVideoSize 110 and maxWidth 300,
    // a 1920x1080 video gives width 300 and height 300 / 1.78 = 168; 1080x1920 gives height 300
    // and width 168; 1000x100 first gives 300x30, then the height is raised to 110 and the width
    // becomes min(300, 1100) = 300.
    int contentWidth  = mediaWidth;
    int contentHeight = mediaHeight;
    if (contentWidth == 0 || contentHeight == 0) {

      if (videoHeight == 0 && videoWidth == 0) {
        // Without known dimensions the minimum size is used and not cached
        contentWidth = contentHeight = minVideoSize;
      } else {
        int  maxWidth  = computeContentWidth(widthMeasureSpec);
        // Ratio above 1 is landscape: the width is fixed first and the height follows; below 1 is
        // portrait and the height is fixed first.
        double aspectRatio = ((double) videoWidth / videoHeight);

        if (aspectRatio == 1) {
          mediaWidth = mediaHeight = Math.min(maxWidth, Math.max(minVideoSize, videoWidth));
        } else if (aspectRatio > 1) {
          mediaWidth  = Math.min( maxWidth, Math.max(minVideoSize, videoWidth));
          mediaHeight = (int) (((double) mediaWidth) / aspectRatio);

          if (mediaHeight < minVideoSize) {
            mediaHeight = minVideoSize;
            mediaWidth  = (int) Math.min(maxWidth, ((double) mediaHeight) * aspectRatio);
          }

        } else {
          mediaHeight = Math.min(maxWidth, Math.max(minVideoSize, videoHeight));
          mediaWidth  = (int) (((double) mediaHeight) * aspectRatio);

          if (mediaWidth < minVideoSize) {
            mediaWidth  = minVideoSize;
            mediaHeight = (int) Math.min(maxWidth, ((double) mediaWidth) / aspectRatio);
          }

        }

        contentWidth  = mediaWidth;
        contentHeight = mediaHeight;
      }
    }

    int viewWidth  = contentWidth - mediaInset * 2;


    measureSenderView(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
    measureForwardView(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST), heightMeasureSpec);


    measureQuoteView(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    // The footer is measured against the full bubble width, not the inset media width.
    measureFooterView(widthMeasureSpec, heightMeasureSpec);


    // Starts from the height the base class reports for its header views; if that is only the
    // padding, nothing sits above the media and the thin margin is used instead of the normal
    // spacing, the same rule onLayoutContent uses to place the media.
    int height       = getParentMeasureHeight();

    height += (height == getPaddingTop() + getPaddingBottom()) ? thinMargin : spacing;

    // The player always gets exactly the media box, even when the box comes from the uncached
    // minimum-size fallback.
    videoPlayer.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    height += contentHeight;

    if (contentText != null && contentText.getVisibility() == View.VISIBLE) {
      contentText.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
      height += 2 * spacing;
      height += contentText.getMeasuredHeight();

      // Width of the caption's last line including padding, used to decide whether the footer can
      // sit beside it.
      int contentTextWidth = (int)contentText.getLayout().getLineWidth(contentText.getLineCount() -1)
                             + contentText.getPaddingStart() + contentText.getPaddingEnd();

      // The footer moves below the text when it does not fit beside the last line
      if (contentTextWidth + footerView.getMeasuredWidth() + smallSpacing > viewWidth) {
        // When the footer wraps, its height is added minus one spacing, as the caption branch
        // already counted two spacings around the text.
        height += footerView.getMeasuredHeight() - spacing;
      }

    }else{
      // Without a caption the footer is drawn over the media, so only a thin margin is added below
      // it.
      height += thinMargin;
    }





    if (overlayText != null && overlayText.getVisibility() == View.VISIBLE) {
      overlayText.measure(MeasureSpec.makeMeasureSpec(overlayTextWidth, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(overlayTextHeight, MeasureSpec.EXACTLY));
    }

    // All four status icons share one square size and are centred on the media in onLayoutContent.
    int iconSpec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY);
    if (pendingIcon != null && pendingIcon.getVisibility() == View.VISIBLE) pendingIcon.measure(iconSpec, iconSpec);
    if (cancelIcon != null && cancelIcon.getVisibility() == View.VISIBLE) cancelIcon.measure(iconSpec, iconSpec);
    if (progressView != null && progressView.getVisibility() == View.VISIBLE) progressView.measure(iconSpec, iconSpec);
    if (videoIcon != null && videoIcon.getVisibility() == View.VISIBLE) videoIcon.measure(iconSpec, iconSpec);

    if (expiredText != null && expiredText.getVisibility() == View.VISIBLE) {
      expiredText.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    int viewHeight = height;
    // The bubble is as wide as the media plus its padding and a thin margin on each side, whatever
    // the header or caption views measured.
    int viewWidthM = getPaddingStart() + getPaddingEnd() + contentWidth + thinMargin * 2;
    setMeasuredDimension(viewWidthM, viewHeight);
  }

  /**
   * The footer style flag is true when there is no caption, matching the layout where the footer
   * sits over the media instead of below the text.
   */
  public void setContentText(CharSequence text){

    if (TextUtils.isEmpty(text)) {
      footerView.setFooterStyle(outgoing, true);
      if (contentText != null) contentText.setVisibility(View.GONE);
    }else {
      footerView.setFooterStyle(outgoing, false);
      if (contentText == null) {
        contentText = new ConversationTextView(getContext());
        // The caption is created on first use with the shared text settings; afterwards it is only
        // shown or hidden.
        setCommonTextInfos(contentText);
        int padding = DensityUtil2.dpToPx(4.0F);
        contentText.setPadding(padding,padding,padding,padding);
        addView(contentText);
      }else {
        contentText.setVisibility(View.VISIBLE);
      }
      contentText.setText(text);
    }
  }

  @Override
  public void setExpired(boolean expired) {
    super.setExpired(expired);

    // The expired notice covers the whole media box and is kept in front of the other children;
    // the video icon is hidden so it does not show through.
    if (expired) {

      if (expiredText == null) {
        expiredText = new TextView(getContext());
        expiredText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        expiredText.setText(getContext().getString(R.string.message_expired));
        expiredText.setGravity(Gravity.CENTER);
        int padding = DensityUtil2.dpToPx(16.0F);
        expiredText.setPadding(padding,0,padding,0);

        expiredText.setTextColor(Color.WHITE);
        addView(expiredText);
        bringChildToFront(expiredText);
      } else {
        expiredText.setVisibility(View.VISIBLE);
      }

      videoPlayer.thumbnailView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.expiredlayer));
      if (videoIcon != null) videoIcon.setVisibility(View.GONE);

    } else {
    
      if (expiredText != null) {
        expiredText.setVisibility(View.GONE);
      }

      videoPlayer.thumbnailView.setBackground(null);
      // Un-expiring restores the video icon only for video messages, since photos never show it.
      if (videoIcon != null && isVideo) videoIcon.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The play icon is created on first use and then only shown or hidden.
   */
  public void setIsVideo(boolean isVideo) {
    this.isVideo = isVideo;
      if (isVideo) {
        if (videoIcon == null) {
          videoIcon = new ImageView(getContext());
          videoIcon.setScaleType(ImageView.ScaleType.FIT_XY);
          videoIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.downloadvideo));
          addView(videoIcon);
          bringChildToFront(videoIcon);
          // The cancel, pending and progress icons are brought forward after the new play icon so
          // they stay drawn above it at the same centred spot.
          bringChildToFront(cancelIcon);
          bringChildToFront(pendingIcon);
          bringChildToFront(progressView);
        } else {
          videoIcon.setVisibility(View.VISIBLE);
        }
      } else {
        if (videoIcon != null) {
          videoIcon.setVisibility(View.GONE);
        }
      }
  }
  
  @Override
  public void setOutgoing(boolean outgoing) {
    super.setOutgoing(outgoing);

  }

  @Override
  public void onLayoutContent(boolean changed, int left, int top, int right, int bottom) {
    super.onLayoutContent(changed, left, top, right, bottom);

    int mediaTop  = top;

    // Same margin rule as onMeasure: the media starts a thin margin below the padding when no
    // header views sit above it, otherwise one spacing below them.
    mediaTop += (mediaTop == getPaddingTop()) ? thinMargin : spacing;


    int mediaLeft = left+thinMargin;
    int mediaRight = mediaLeft + videoPlayer.getMeasuredWidth();
    int mediaBottom = mediaTop + videoPlayer.getMeasuredHeight();
    videoPlayer.layout (mediaLeft, mediaTop, mediaRight, mediaBottom);


    if (contentText != null && contentText.getVisibility() == View.VISIBLE) {
      contentText.layout(left + spacing,
                         mediaBottom + spacing,
                         left + spacing +  contentText.getMeasuredWidth(),
                         mediaBottom + spacing + contentText.getMeasuredHeight());

    }else{
      // With no caption the footer sits inside the media's bottom-right corner, one spacing in
      // from each edge.
      footerView.layout(mediaRight - spacing - footerView.getMeasuredWidth(),
                                mediaBottom - spacing - footerView.getMeasuredHeight(),
                                mediaRight - spacing,mediaBottom - spacing);
    }

    // Icons are centred on the media box: a 300x168 box with 40 px icons puts them 130 px from its
    // left and 64 px from its top.
    int iconTop  = mediaTop  + (videoPlayer.getMeasuredHeight() - iconSize) / 2;
    int iconLeft = mediaLeft + (videoPlayer.getMeasuredWidth() - iconSize) / 2;

    if (pendingIcon != null && pendingIcon.getVisibility() == View.VISIBLE) {
      pendingIcon.layout(iconLeft, iconTop, iconLeft+iconSize, iconTop+iconSize);
    }

    if (cancelIcon != null && cancelIcon.getVisibility() == View.VISIBLE) {
      cancelIcon.layout(iconLeft, iconTop, iconLeft+iconSize, iconTop+iconSize);
    }

    if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
      progressView.layout(iconLeft, iconTop, iconLeft+iconSize, iconTop+iconSize);
    }

    if (videoIcon != null && videoIcon.getVisibility() == View.VISIBLE) {
      videoIcon.layout(iconLeft, iconTop, iconLeft+iconSize, iconTop+iconSize);
    }

    if (expiredText != null && expiredText.getVisibility() == View.VISIBLE) {
      expiredText.layout(mediaLeft, mediaTop, mediaLeft + videoPlayer.getMeasuredWidth(), mediaTop + videoPlayer.getMeasuredHeight());
    }
    // The badge sits in the media's top-left corner, one spacing in from each edge.
    if (overlayText != null && overlayText.getVisibility() == View.VISIBLE) {
      overlayText.layout(mediaLeft + spacing,
                         mediaTop + spacing,
                         mediaLeft + spacing +  overlayText.getMeasuredWidth(),
                         mediaTop + spacing + overlayText.getMeasuredHeight());
    }
  }
}
