/*
 * Shows a chat bubble for a voice or video call entry: a line of text on the left and a call-type
 * icon on the right. setCallType picks the icon drawable and setText sets the text; onMeasure
 * sizes the bubble from the text width plus fixed spacing and the icon, and onLayoutContent places
 * both inside the space the base class leaves.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltadex.ant.R;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.util.DensityUtil2;

public class WebCallItemView extends BaseBubbleView {

  public ImageView callIcon;
  public TextView  callText;

  public int iconSize;
  public int spacing4;

  public WebCallItemView(Context context) {
    this(context, null);
  }

  public WebCallItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WebCallItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public WebCallItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews(context);
  }

  /**
   * The text is given a minimum height equal to the icon size, so the icon centred on it never
   * sticks out above or below.
   */
  public final void initViews(Context context) {

    iconSize = DensityUtil2.dpToPx(20.0F);
    spacing4 = DensityUtil2.dpToPx(3.0F);

    callText = new TextView(context);
    setCommonTextInfos(callText);
    callText.setGravity(Gravity.CENTER_VERTICAL);
    callText.setMinHeight(iconSize);
    addView(callText);

    callIcon = new ImageView(context);
    callIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    addView(callIcon);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int viewHeight = getParentMeasureHeight();

    // Height adds two spacings here and one more below the text and footer, in addition to the
    // base class's header views.
    viewHeight += spacing * 2;

    int iconSpec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY);
    callIcon.measure(iconSpec, iconSpec);
    // The text width is bounded by what the bubble allows once padding, spacing and the icon are
    // taken out.
    int textSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
        : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingStart()
            - getPaddingEnd() - spacing * 8 - iconSize), MeasureSpec.AT_MOST);
    callText.measure(textSpec, heightMeasureSpec);

    viewHeight += callText.getMeasuredHeight() + footerView.getMeasuredHeight() + spacing;

    // Eight spacings are reserved around the text and icon, the same amount taken out of the
    // text's width limit above, so the bubble never exceeds the offered width.
    int textWidth = getPaddingStart() + getPaddingEnd() + spacing * 8;
    int viewWidth = textWidth + iconSize + callText.getMeasuredWidth();

    setMeasuredDimension(viewWidth, viewHeight);
  }

  public void setCallType(boolean videoCall) {
    if (videoCall) {
      callIcon.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.conversation_webrtc_video_call_selector));
    }
    else {
      callIcon.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.conversation_webrtc_audio_call_selector));
    }
  }

  public void setText(CharSequence txt){
    callText.setText(txt);
  }

  @Override
  public void onLayoutContent(boolean changed, int left, int top, int right, int bottom) {
    super.onLayoutContent(changed, left, top, right, bottom);
    int textLeft = left + 2 * spacing;
    int textTop  = top  + 2 * spacing;

    callText.layout(textLeft, textTop, textLeft + callText.getMeasuredWidth(), textTop + callText.getMeasuredHeight());

    // The icon is right-aligned four spacings in from the right edge and centred on the text
    // vertically: a 40 px text with a 20 px icon puts the icon 10 px below the text's top.
    int iconLeft = right - 4 * spacing - iconSize;
    int iconTop  = textTop + (callText.getMeasuredHeight() - callIcon.getMeasuredHeight()) / 2;

    callIcon.layout(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
  }
}
