/*
 * Draws a chat bubble for a shared location: a rounded placeholder image with a title line below
 * it. A MapView, when one is set, is measured smaller than the image by the corner radius on every
 * side and centred on it. Clicking the image reports onMapClick to bubbleListener, and pauseMap
 * tears down a visible map and shows the image again. setHighlight tints the background and fades
 * a grey overlay off the image, and setExpired lays a text label across the whole image. The
 * measured width is fixed by maxWidth, and status icons are centred on the image.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.MapView;
import com.beltadex.ant.R;
import com.beltadex.ant.widget.RoundImageView;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.DensityUtil2;

public class MapItemView extends BaseTransmissionItemView {
    /**
     * Image height in pixels (174dp); the image is always measured at exactly maxWidth by
     * maxHeight, whatever the parent allows.
     */
    public int maxHeight;

    public int maxWidth;
    public int borderWidth;
    public int horizontalPadding;   // 左右距离边距距离

    public RoundImageView imageView;
    public TextView       titleView;
    /**
     * Null unless assigned from outside this class; measuring and layout only touch it when it is
     * non-null.
     */
    public MapView        mapView;

    public int iconSize;
    public TextView     expiredView;
    /**
     * Set to true by pauseMap even when no map is showing; nothing in this class sets it back to
     * false.
     */
    public boolean      mapPaused;

    /**
     * Guards setHighlight so a repeated highlight request while one is running does nothing;
     * clearHighlight resets it.
     */
    public boolean highlighted;

    /**
     * Set when a highlight is requested with later=true, which applies only the background tint
     * and no fade; a later setHighlight(false, ...) clears that tint through this flag.
     */
    public boolean pendingHighlight;

    public MapItemView(Context context) {
        this(context, null, 0, 0);
    }

    public MapItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public MapItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MapItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Converts all sizes from dp to pixels once, so they do not follow a later density change; the
     * image uses the same corner-radius dimension that onMeasure uses to inset the map.
     */
    public final void initViews(Context context) {

        maxWidth = DensityUtil2.dp2px(264);
        maxHeight = DensityUtil2.dp2px(174);
        borderWidth = DensityUtil2.dp2px(1);
        horizontalPadding = DensityUtil2.dp2px(3);
        iconSize = DensityUtil2.dp2px(50);

        titleView = new TextView(context);
        setCommonTextInfos(titleView);
        titleView.setText(context.getString(R.string.message_type_mapposition));
        addView(titleView);

        imageView = new RoundImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.mipmap.map_bg));
        imageView.setMode(RoundImageView.MODE_ROUND_RECT);
        imageView.setCorner((int) context.getResources().getDimension(R.dimen.app_round_view_corner_radius));
        imageView.setClickable(true);
        imageView.setOnClickListener(this::onImageClicked);
        addView(imageView);
    }

    private void onImageClicked(final View view) {
        if (bubbleListener != null) {
            bubbleListener.onMapClick();
        }
    }

    /**
     * Only a map that is currently visible is paused, destroyed and hidden, with the placeholder
     * image shown in its place; otherwise only the flag changes.
     */
    public void pauseMap() {
        mapPaused = true;
        if (mapView != null && mapView.getVisibility() == VISIBLE) {
            mapView.onPause();
            mapView.onDestroy();
            mapView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Static wrapper so the anonymous animator listeners can clear the highlight on the enclosing
     * view.
     */
    public static void clearViewHighlight(MapItemView view) {
        view.clearHighlight();
    }

    /**
     * Color 0 is fully transparent, so both filters leave the image and background untinted;
     * highlighted is reset so a new highlight can start.
     */
    public final void clearHighlight() {
        imageView.setColorFilter(0);
        highlighted = false;
        getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Only a change from not highlighted to highlighted starts work. The background tint is
     * applied at once; without later, the image gets a grey overlay at alpha 178 (about 70%)
     * which, after 800 ms, fades to alpha 0 over 500 ms, and clearViewHighlight runs at the end or
     * on cancel.
     */
    @Override
    public void setHighlight(boolean highlight, boolean later) {
        if (highlight && !highlighted) {
            highlighted = true;

            final int startColor = Color.argb(178, 238, 238, 238);
            final int endColor = Color.argb(0, 238, 238, 238);
            final int high_color = getBubbleHightLightColor();
            getBackground().setColorFilter(high_color, PorterDuff.Mode.SRC_ATOP);

            // Deferred highlight: the background tint stays and no fade runs until
            // setHighlight(false, ...) clears it.
            if (later) {
                pendingHighlight = true;
                return;
            }

            imageView.setColorFilter(startColor);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeCallbacks(this);
                    AnimatorSet animationSet = new AnimatorSet().setDuration(500);

                    ValueAnimator animator = ValueAnimator.ofArgb(startColor, endColor);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            imageView.setColorFilter(value);
                        }
                    });

                    // A set with one animator, so the set's 500 ms duration and decelerate
                    // interpolator apply to the colour fade.
                    animationSet.playTogether(animator);
                    animationSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            clearViewHighlight(MapItemView.this);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            clearViewHighlight(MapItemView.this);
                        }
                    });
                    animationSet.setInterpolator(new DecelerateInterpolator());
                    animationSet.start();
                }
            }, 800);
        } else if (!highlight && pendingHighlight) {
            clearHighlight();
            pendingHighlight = false;
        }
    }

    /**
     * Width ignores the parent's spec: realWidth is maxWidth plus start and end padding plus two
     * borders, for example 264 + padding + 2 px at density 1. Height is the parent's header height
     * plus three spacings, the title height, maxHeight and two borders.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Header views get the image width less 3dp on each side, for example 264 - 2*3 = 258dp;
        // the quote view is forced to exactly that width.
        int baseWidth = maxWidth - horizontalPadding * 2;
        measureSenderView(MeasureSpec.makeMeasureSpec(baseWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
        measureForwardView(MeasureSpec.makeMeasureSpec(baseWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
        measureQuoteView(MeasureSpec.makeMeasureSpec(baseWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        measureFooterView(widthMeasureSpec, heightMeasureSpec);
        int sizeResult = 0;
        sizeResult += getParentMeasureHeight() + spacing;

        imageView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY)
                , MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        if (mapView != null) {
            // With a 264x174 image and an 8px radius at density 1, the map is 248x158 and, once
            // centred, sits 8px inside the image on each side, clear of the rounded corners.
            int radius = (int) getResources().getDimension(R.dimen.app_round_view_corner_radius);
            // 注意 这里是宽度高度减去圆角的2倍
            mapView.measure(MeasureSpec.makeMeasureSpec(maxWidth - 2 * radius, MeasureSpec.EXACTLY)
                    , MeasureSpec.makeMeasureSpec(maxHeight - 2 * radius, MeasureSpec.EXACTLY));
        }

        // The title gets the parent's specs unchanged, so its width is not limited to the image
        // width.
        titleView.measure(widthMeasureSpec, heightMeasureSpec);

        // Pending, cancel and progress views share one exact 50dp square; only visible ones are
        // measured.
        int iconMeasure = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY);
        if (pendingIcon != null && pendingIcon.getVisibility() == View.VISIBLE) {
            pendingIcon.measure(iconMeasure, iconMeasure);
        }
        if (cancelIcon != null && cancelIcon.getVisibility() == View.VISIBLE) {
            cancelIcon.measure(iconMeasure, iconMeasure);
        }
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressView.measure(iconMeasure, iconMeasure);
        }

        // The expired label is measured to cover the whole image so its centred text sits over the
        // picture.
        if (expiredView != null && expiredView.getVisibility() == View.VISIBLE) {
            expiredView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY)
                    , MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }

        int cal = sizeResult + spacing * 2 + titleView.getMeasuredHeight() + maxHeight + borderWidth * 2;
        int realWidth = maxWidth + getPaddingStart() + getPaddingEnd() + borderWidth * 2;
        setMeasuredDimension(realWidth, cal);
    }

    /**
     * The label is created only on the first expiry, with white 12dp centred text, and brought to
     * the front so it draws over the image. Later calls only toggle its visibility. The image
     * background switches to the expired drawable and back to none.
     */
    @Override
    public void setExpired(boolean expired) {
        super.setExpired(expired);
        if (expired) {
            if (expiredView == null) {
                expiredView = new TextView(getContext());
                expiredView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                expiredView.setText(getContext().getString(R.string.message_location_invalid));
                expiredView.setGravity(Gravity.CENTER);
                int measure = DensityUtil2.dp2px(16);
                expiredView.setPadding(measure, 0, measure, 0);
                expiredView.setTextColor(Color.WHITE);
                addView(expiredView);
                bringChildToFront(expiredView);
            } else {
                expiredView.setVisibility(VISIBLE);
            }
            imageView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.map_expired_bg));
        } else {
            imageView.setBackground(null);
            if (expiredView != null) {
                expiredView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setOutgoing(boolean isOutgoing) {
        super.setOutgoing(isOutgoing);
        // The footer style follows the bubble direction; the second argument is always false here.
        footerView.setFooterStyle(isOutgoing, false);
    }


    /**
     * Stacks the image inside the border at the content top, with the title one border below it
     * and indented by two spacings, and centres the map and status icons on the image.
     */
    @Override
    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {
        super.onLayoutContent(changed, l, t, r, b);
        int position = t;
        int left = l + this.borderWidth;
        int top = position + this.borderWidth;
        int right = left + imageView.getMeasuredWidth();
        int bottom = top + imageView.getMeasuredHeight();
        imageView.layout(left, top, right, bottom);
        int imageLeft = left;
        int imageTop = top;
        int imageBottom = bottom;
        if (mapView != null) {
            int mapLeft = imageLeft + (imageView.getMeasuredWidth() - mapView.getMeasuredWidth()) / 2;
            int mapTop = imageTop + (imageView.getMeasuredHeight() - mapView.getMeasuredHeight()) / 2;
            mapView.layout(mapLeft, mapTop, mapLeft + mapView.getMeasuredWidth(), mapTop + mapView.getMeasuredHeight());
        }

        left = l + spacing * 2;
        top = bottom + this.borderWidth;
        right = left + titleView.getMeasuredWidth();
        bottom = top + titleView.getMeasuredHeight();
        titleView.layout(left, top, right, bottom);

        // icons are centered on the map image
        int itemLeft = imageLeft + (imageView.getMeasuredWidth() - iconSize) / 2;
        int itemTop = imageTop + (imageView.getMeasuredHeight() - iconSize) / 2;
        int itemRight = itemLeft + iconSize;
        int itemBottom = itemTop + iconSize;

        if (pendingIcon != null && pendingIcon.getVisibility() == View.VISIBLE) {
            pendingIcon.layout(itemLeft, itemTop, itemRight, itemBottom);
        }

        if (cancelIcon != null && cancelIcon.getVisibility() == View.VISIBLE) {
            cancelIcon.layout(itemLeft, itemTop, itemRight, itemBottom);
        }

        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressView.layout(itemLeft, itemTop, itemRight, itemBottom);
        }

        // The label takes the image's exact bounds, matching how it was measured.
        if (expiredView != null && expiredView.getVisibility() == View.VISIBLE) {

            expiredView.layout(imageLeft, imageTop, imageLeft + imageView.getMeasuredWidth(), imageBottom);
        }

        // Logs the icon origin and the status views at error level on every layout pass.
        LogUtil.error("layoutmapbubble","layout->"+itemLeft+" - "+itemTop+" | "+progressView+" - "+pendingIcon+" - "+cancelIcon+" - "+expiredView);
    }

}
