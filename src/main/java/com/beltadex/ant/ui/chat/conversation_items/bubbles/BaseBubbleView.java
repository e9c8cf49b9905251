/*
 * Lays out a chat bubble with up to three optional header rows stacked at the top (a custom-status
 * row, a forwarded-from label and a quote) and a status footer pinned to the bottom-right corner.
 * The space below the headers is passed to subclasses through onLayoutContent. measureContent
 * caches the content width from the first measure, then measures the headers under an AT_MOST
 * width two spacings narrower; getParentMeasureHeight adds up their heights with the same gaps
 * onLayout uses. dispatchTouchEvent consumes every touch and sorts it into tap, double tap or long
 * press using delayed Handler messages. The handler then sends the gesture to the topmost child
 * under the finger, to the content area, or to the bubble's BubbleClickListener.
 */
package com.beltadex.ant.ui.chat.conversation_items.bubbles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiTextView;

import com.beltadex.ant.R;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.sticker.bean.IStickerData;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationQuoteView;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationStateFooterView;
import com.beltadex.ant.ui.chat.conversation_items.widgets.ConversationTextView;

import com.beltadex.ant.theme.ThemeColors;

import app.ant.core.dialog.CustomStatusDialog;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.sticker.data.StickerManager;
import app.ui.chat.bubble.ChatBubbleView;
import app.ant.core.ui.chat.listener.BubbleClickListener;
import app.ant.core.ui.chat.popup.CustomStatusPopup;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.DensityUtil2;

import org.whispersystems.signalservice.internal.push.CustomStatus;

import rlottie.RLottieDrawable;

public class BaseBubbleView extends ViewGroup implements ChatBubbleView {

    /**
     * Created the first time setForwardFrom is called, so it stays null until then; every reader
     * checks for null and for VISIBLE.
     */
    public TextView forwardView;
    /**
     * Holds the custom-status row that showCustomStatus inflates on its first call. While the row
     * is shown it carries the tag "CustomStatus", and the touch handler uses that tag to hit-test
     * the row's inner views one by one.
     */
    public View senderView;
    /**
     * The only child that always exists; it is created in the constructor, so the footer methods
     * below can use it without a null check.
     */
    public ConversationStateFooterView footerView;
    public ConversationQuoteView quoteView;

    /**
     * Exists only between onAttachedToWindow and onDetachedFromWindow. While it is null,
     * dispatchTouchEvent falls back to normal dispatch and no gestures are detected.
     */
    public Handler touchHandler;
    public BubbleClickListener bubbleListener;
    /**
     * Set by the overridden setOnClickListener instead of the View's own listener slot, so only
     * performClick below ever calls it.
     */
    public View.OnClickListener clickListener;

    /**
     * Raw screen coordinates of the last DOWN. They are reset to 0 once a gesture is handled or
     * cancelled.
     */
    private int startDownX, startDownY;
    /**
     * Start at the DOWN point and then follow MOVE and UP events. A hit test needs both the down
     * point and this point inside a view, so sliding off a view cancels its click.
     */
    private int curX, curY;
    /**
     * elapsedRealtime of the first UP of a possible double tap; 0 means no tap is waiting. Only
     * the check "> 0" reads it, so its exact value is never used.
     */
    public long downTime;
    /**
     * Set when the long-press message fires, so the UP that ends that press is swallowed instead
     * of also counting as a tap.
     */
    private boolean longPressing;
    public boolean footerFlag;

    public boolean outgoing;
    /**
     * 0 until the first measure; after that computeContentWidth keeps returning the stored value.
     */
    public int contentWidth;
    /**
     * The gap between header rows and the bubble edges. For example, 4dp is 12px on a 3x screen,
     * so the first header row sits 24px below the top padding.
     */
    public int spacing = DensityUtil2.dp2px(4);
    public int smallSpacing = DensityUtil2.dp2px(3);
    /**
     * The content area in this view's own coordinates, updated on every layout. The tap handler
     * offsets it by the on-screen position to decide whether a tap is a content click.
     */
    public Rect contentBounds = new Rect();

    public BaseBubbleView(Context context) {
        this(context, null);
    }

    public BaseBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBubbleView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * The footer is added here, while outgoing and footerFlag still hold their default false, so
     * it starts in the incoming style until setOutgoing restyles it.
     */
    public BaseBubbleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        footerView = new ConversationStateFooterView(context);
        addView(footerView);
        footerView.setFooterStyle(outgoing, footerFlag);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void setOutgoing(boolean isOutgoing) {
        this.outgoing = isOutgoing;
        footerView.setFooterStyle(isOutgoing, footerFlag);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The footer is always drawn above the other children
        if (indexOfChild(footerView) != getChildCount() - 1) {
            bringChildToFront(footerView);
        }
        // Inner rectangle inside the padding; header rows fill it from the top down, and the
        // footer is placed against its bottom-right corner.
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();

        // All header rows share this left inset, while the content rectangle below starts at the
        // bare left padding.
        left += spacing;
        boolean hasSender = false;
        // The first visible header row gets two spacings above it, so the forward row adds that
        // gap only when no sender row came before it. With padding 0, spacing 12 and a 40px sender
        // row, the sender fills 24..64 and the forward row starts at 64.
        if (senderView != null && senderView.getVisibility() == View.VISIBLE) {
            top += spacing*2;
            int senderViewBottom = top + senderView.getMeasuredHeight();
            senderView.layout(left, top, left + senderView.getMeasuredWidth(), senderViewBottom);
            top = senderViewBottom;
            hasSender = true;
        }
        if (forwardView != null && forwardView.getVisibility() == View.VISIBLE) {
            if (!hasSender) top += spacing*2;
            int forwardViewBottom = top + forwardView.getMeasuredHeight();
            forwardView.layout(left, top, left + forwardView.getMeasuredWidth(), forwardViewBottom);
            top = forwardViewBottom;
        }
        if (quoteView != null && quoteView.getVisibility() == View.VISIBLE) {
            // The quote always gets one spacing above it, whichever rows came before.
            top += spacing;
            int quoteViewBottom = top + quoteView.getMeasuredHeight();
            quoteView.layout(left, top, left + quoteView.getMeasuredWidth(), quoteViewBottom);
            top = quoteViewBottom;
        }

        // The footer is placed from the bottom-right corner, apart from the header stack, so it is
        // drawn over whatever the subclass lays out in the content area.
        int fb = bottom - spacing;
        int fr = right - spacing;
        footerView.layout(fr - footerView.getMeasuredWidth(), fb - footerView.getMeasuredHeight(), fr, fb);

        // The content starts right below the last header row; contentBounds stores the same
        // rectangle for hit-testing taps.
        onLayoutContent(changed, getPaddingLeft(), top, right, bottom);
        contentBounds.set(getPaddingLeft(), top, right, bottom);
    }

    public void onLayoutContent(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureContent(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Adds up the vertical space the header rows take in onLayout, using the same gaps, and leaves
     * out the footer and the content. With padding 0, spacing 12, a 40px sender row, a 30px
     * forward row and no quote: (40+24) + 30 + 0 = 94.
     */
    public int getParentMeasureHeight() {
        int parentHeightSize = getPaddingTop() + getPaddingBottom();

        int senderViewHeight = getMeasuredSenderViewHeight();
        senderViewHeight = senderViewHeight == 0 ? 0 : (senderViewHeight + spacing*2);
        int forwardViewHeight = getMeasuredForwardViewHeight();
        forwardViewHeight = forwardViewHeight == 0 ? 0 :
                (senderViewHeight == 0 ? forwardViewHeight+spacing*2 : forwardViewHeight);
        int quoteViewHeight = getMeasuredQuoteViewHeight();
        quoteViewHeight = quoteViewHeight == 0 ? 0 : quoteViewHeight+spacing;

        parentHeightSize += senderViewHeight + forwardViewHeight + quoteViewHeight;
        return parentHeightSize;
    }

    /**
     * For example, with a width spec of 900, padding 0 and spacing 12, contentWidth is 900 and
     * each header may take up to 876. Hidden or missing headers are skipped, so their sizes keep
     * earlier values, which the getters ignore.
     */
    public void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        computeContentWidth(widthMeasureSpec);
        int max = contentWidth - spacing*2;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        measureFooterView(widthMeasureSpec, heightMeasureSpec);
        measureQuoteView(widthMeasureSpec, heightMeasureSpec);
        measureForwardView(widthMeasureSpec, heightMeasureSpec);
        measureSenderView(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Computes the content width once, from the first width measure spec.
     */
    public int computeContentWidth(int widthMeasureSpec) {
        if (contentWidth == 0) {
            contentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingStart() - getPaddingEnd();
        }
        return contentWidth;
    }


    @SuppressLint("HandlerLeak")
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A Handler with no explicit Looper binds to the Looper of the thread that attaches the
        // view. Message 0 is the long press armed on DOWN; message 1 is the single tap scheduled
        // on the first UP.
        touchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Long press: hand it to the topmost child under the touch, else to the bubble
                    longPressing = true;
                    Rect rect = new Rect();
                    boolean handled = false;
                    // Walking from the last child gives the topmost drawn child first. curX/curY
                    // start at the down point and follow MOVE events, so here they hold the last
                    // move position.
                    for (int i = BaseBubbleView.this.getChildCount() -1; i >= 0; --i) {
                        View lastView = BaseBubbleView.this.getChildAt(i);
                        // Inner views of the custom-status row are tested against the down point
                        // only. The first one that contains it gets the long press, whatever
                        // performLongClick returns.
                        if ("CustomStatus".equals(lastView.getTag())) {
                            LinearLayout linearLayout = (LinearLayout) lastView;
                            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                                View lastView2 = linearLayout.getChildAt(j);
                                lastView2.getGlobalVisibleRect(rect);
                                if (rect.contains(startDownX, startDownY)) {
                                    lastView2.performLongClick();
                                    resetTouchState();
                                    return;
                                }
                            }
                        }

                        // This check comes after the custom-status test, so a hidden status row,
                        // which has its tag cleared, never reaches that test anyway.
                        if (lastView.getVisibility() == GONE) continue;
                        lastView.getGlobalVisibleRect(rect);
                        // A child counts only if both the down point and the current point fall
                        // inside it; the loop stops at the first child that reports the press
                        // handled.
                        if (rect.contains(startDownX, startDownY) && rect.contains(curX, curY)) {
                            if (lastView instanceof ConversationTextView) {
                                // A ConversationTextView gets the raw touch point so it can
                                // decide, from that position, whether it handles the press.
                                handled = ((ConversationTextView) lastView).performLongClickAt(curX, curY);
                            } else {
                                handled = lastView.performLongClick();
                            }
                            if (handled) {
                                break;
                            }
                        }
                    }
                    if (!handled) {
                        // No child handled the press, so it goes to this bubble's
                        // performLongClick, which reports the down point to bubbleListener when
                        // there is one.
                        BaseBubbleView.this.performLongClick();
                    }
                    // longPressing stays true here, so the UP that follows is swallowed by
                    // dispatchTouchEvent.
                    resetTouchState();
                    return;
                } else if (msg.what == 1) {
                    // Single tap confirmed: the bubble's own listener wins, then the child under the touch,
                    // then the content area
                    if (!BaseBubbleView.this.performClick()) {
                        Rect rectangle = new Rect();
                        boolean handled = false;
                        for (int i = BaseBubbleView.this.getChildCount() -1; i >= 0; --i) {
                            View lastView = BaseBubbleView.this.getChildAt(i);
                            if ("CustomStatus".equals(lastView.getTag())) {
                                LinearLayout linearLayout = (LinearLayout) lastView;
                                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                                    View lastView2 = linearLayout.getChildAt(j);
                                    lastView2.getGlobalVisibleRect(rectangle);
                                    // For taps, unlike long presses, the inner views of the status
                                    // row must contain both the down point and the current point.
                                    if (rectangle.contains(startDownX, startDownY) && rectangle.contains(curX, curY)) {
                                        lastView2.performClick();
                                        resetTouchState();
                                        return;
                                    }
                                }
                            }
                            if (lastView.getVisibility() == GONE) continue;
                            lastView.getGlobalVisibleRect(rectangle);
                            if (rectangle.contains(startDownX, startDownY) && rectangle.contains(curX, curY)) {
                                if (lastView instanceof ConversationTextView) {
                                    handled = ((ConversationTextView) lastView).performClickAt(curX, curY);
                                } else {
                                    handled = lastView.performClick();
                                }
                                if (handled) {
                                    break;
                                }
                            }
                        }
                        // Converts the local contentBounds to global coordinates by offsetting
                        // them with the bubble's on-screen origin.
                        Rect globalRect = new Rect();
                        int[] location = new int[2];
                        BaseBubbleView.this.getLocationOnScreen(location);
                        int left = location[0] + contentBounds.left;
                        int top = location[1] + contentBounds.top;
                        int right = location[0] + contentBounds.left + contentBounds.width();
                        int bottom = location[1] + contentBounds.top + contentBounds.height();
                        globalRect.set(left, top, right, bottom);
                        LogUtil.error("testclickbubble", "click->" + handled + " - " + globalRect + " - " + contentBounds + " - " + curX + ":" + curY);
                        // The content click fires only when no child took the tap, both points lie
                        // inside the content area, and a listener is set.
                        if (!handled && globalRect.contains(startDownX, startDownY) && globalRect.contains(curX, curY) && bubbleListener != null) {
                            bubbleListener.onContentClick();
                        }
                    }
                    resetTouchState();
                    longPressing = false;
                }
            }
        };
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending tap and long-press messages are dropped, so neither can run once the view is
        // detached.
        touchHandler.removeCallbacksAndMessages(null);
        resetTouchState();
        longPressing = false;
        touchHandler = null;
    }

    private void resetTouchState() {
        startDownX = startDownY = curX = curY = 0;
        downTime = 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every branch below returns true, so child views never get touch events directly; they
        // only receive performClick or performLongClick calls from the handler.
        if (touchHandler == null) return super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new DOWN drops a pending single tap but keeps downTime, so this second tap's
                // UP is taken as a double tap. It also arms the long press after 600ms.
                touchHandler.removeMessages(1);
                touchHandler.sendMessageDelayed(touchHandler.obtainMessage(0), 600L);
                // Raw coordinates are screen-based, the same space as getLocationOnScreen, which
                // the tap handler uses to move contentBounds onto the screen.
                startDownX = (int) ev.getRawX();
                startDownY = (int) ev.getRawY();
                curX = startDownX;
                curY = startDownY;
                break;
            case MotionEvent.ACTION_UP:
                // The long press has already been sent, so this UP is swallowed and neither a tap
                // nor a double tap is scheduled.
                if (longPressing) {
                    longPressing = false;
                    break;
                }
                curX = (int) ev.getRawX();
                curY = (int) ev.getRawY();
                // A release before 600ms cancels the pending long press.
                touchHandler.removeMessages(0);
                longPressing = false;
                // A second tap within 200ms is a double tap; otherwise the single tap fires after 200ms
                if (downTime > 0) {
                    // downTime is the time of the first UP; it is still set only when the second
                    // DOWN came within 200ms of it and removed the pending single tap, so this is
                    // a double tap however long the second press was held.
                    if (bubbleListener != null) {
                        bubbleListener.onBubbleDoubleClick(curX, curY);
                    }
                    resetTouchState();
                } else {
                    // First UP: record its time and post the single tap. A DOWN within the next
                    // 200ms removes that message and keeps downTime, which turns the next UP into
                    // a double tap.
                    downTime = SystemClock.elapsedRealtime();
                    touchHandler.sendMessageDelayed(touchHandler.obtainMessage(1), 200L);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                curX = (int) ev.getRawX();
                curY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
            // Both pending messages are dropped and downTime is cleared, so a cancelled touch can
            // count as neither a tap nor the first half of a double tap.
            case MotionEvent.ACTION_OUTSIDE:
                touchHandler.removeMessages(0);
                touchHandler.removeMessages(1);
                resetTouchState();
                longPressing = false;
                break;
        }
        return true;
    }

    /**
     * Each load gets a new StickerLoadSubscriber; when a load fails, that subscriber calls this
     * method again after a delay.
     */
    public static void loadSticker(@NonNull Context context, @NonNull final ImageView imageView, @NonNull IStickerData stickerData) {
        StickerManager.getInstance().loadDrawable(stickerData).subscribe(new StickerLoadSubscriber(imageView, context, stickerData));
    }

    public void showCustomStatus(CharSequence message, CustomStatus custom) {
        // The row is inflated and added once, then reused on every later call.
        if (senderView == null) {
            senderView = ViewGroup.inflate(getContext(), R.layout.item_custom_status, null);
            addView(senderView);
        }
        // The tag is cleared when there is nothing to show, so the touch handler stops hit-testing
        // the inner views of the hidden row.
        if (message == null && custom == null) {
            senderView.setVisibility(GONE);
            senderView.setTag(null);
        } else {
            senderView.setTag("CustomStatus");
            senderView.setVisibility(VISIBLE);
        }

        TextView textView = senderView.findViewById(R.id.textContent);
        // The listeners are set again on every call. The lambdas below capture the current custom
        // value, so the dialog and popup always show the latest status.
        textView.setOnClickListener(this::onSenderClick);
        textView.setOnLongClickListener(this::onSenderLongClick);
        if (TextUtils.isEmpty(message)) {
            textView.setVisibility(GONE);
        } else {
            // Message text may be up to 450dp wide; further down this shrinks to 202dp when a
            // status name is shown next to it.
            textView.setMaxWidth(DensityUtil2.dp2px(450.0f));
            textView.setText(message);
            textView.setVisibility(VISIBLE);
        }
        ImageView stickerView = senderView.findViewById(R.id.sticker);
        EmojiTextView emojiView = senderView.findViewById(R.id.emoji);
        TextView nameView = senderView.findViewById(R.id.name);
        // The name, sticker and emoji views open the status dialog on tap and a popup on long
        // press. When custom is null all three are GONE, so these lambdas cannot be reached
        // through them.
        stickerView.setOnClickListener(v -> new CustomStatusDialog(BaseBubbleView.this.getContext(), custom).show());
        emojiView.setOnClickListener(v -> new CustomStatusDialog(BaseBubbleView.this.getContext(), custom).show());
        nameView.setOnClickListener(v -> new CustomStatusDialog(BaseBubbleView.this.getContext(), custom).show());

        stickerView.setOnLongClickListener(v -> {
            CustomStatusPopup.show(BaseBubbleView.this.getContext(), v, custom);
            return true;
        });

        emojiView.setOnLongClickListener(v -> {
            CustomStatusPopup.show(BaseBubbleView.this.getContext(), v, custom);
            return true;
        });

        nameView.setOnLongClickListener(v -> {
            CustomStatusPopup.show(BaseBubbleView.this.getContext(), v, custom);
            return true;
        });

        if (custom == null) {
            // An animated sticker is stopped before its view is hidden, so it does not keep
            // playing out of sight.
            if (stickerView.getDrawable() instanceof RLottieDrawable) {
                RLottieDrawable drawable = (RLottieDrawable) stickerView.getDrawable();
                drawable.stop();
            }
            stickerView.setVisibility(GONE);
            emojiView.setVisibility(GONE);
            nameView.setVisibility(GONE);
        } else {
            if (!TextUtils.isEmpty(custom.getName())) {
                nameView.setVisibility(VISIBLE);
                nameView.setText(custom.getName());
                textView.setMaxWidth(DensityUtil2.dp2px(202.0f));
            } else {
                nameView.setVisibility(GONE);
            }

            // A sticker key takes priority over the emoji. The anonymous IStickerData reads the
            // type and both path keys straight from custom, so it reflects that object's values at
            // load time.
            if (!TextUtils.isEmpty(custom.getStickerOriginKey())) {
                final IStickerData stickerData = new IStickerData() {
                    @Override
                    public int getStickerType() {
                        return custom.getStickerType();
                    }

                    @Nullable
                    @Override
                    public String getOriginalPathKey() {
                        return custom.getStickerOriginKey();
                    }

                    @Nullable
                    @Override
                    public String getThumbnailPathKey() {
                        return custom.getStickerThumbnailKey();
                    }
                };
                emojiView.setVisibility(GONE);
                stickerView.setVisibility(VISIBLE);
                loadSticker(getContext(), stickerView, stickerData);
            } else {
                emojiView.setVisibility(VISIBLE);
                stickerView.setVisibility(GONE);
                emojiView.setText(custom.getEmoji());
            }
        }
    }

    /**
     * This and the matching getters return 0 when the view is missing or is not VISIBLE; INVISIBLE
     * counts as 0 too, which matches what onLayout and getParentMeasureHeight skip.
     */
    public int getMeasuredForwardViewWidth() {
        if (forwardView != null && forwardView.getVisibility() == View.VISIBLE) {
            return forwardView.getMeasuredWidth();
        }
        return 0;
    }

    public int getMeasuredSenderViewWidth() {
        if (senderView != null && senderView.getVisibility() == View.VISIBLE) {
            return senderView.getMeasuredWidth();
        }
        return 0;
    }

    public int getMeasuredSenderViewHeight() {
        if (senderView != null && senderView.getVisibility() == View.VISIBLE) {
            return senderView.getMeasuredHeight();
        }
        return 0;
    }

    public void setBubbleViewsClickListener(BubbleClickListener listener) {
        this.bubbleListener = listener;
    }

    private void onForwardClick(View v) {
        if (bubbleListener != null) {
            bubbleListener.onForwardClick();
        }
    }

    private boolean onSenderLongClick(View v) {
        if (bubbleListener != null) {
            bubbleListener.onCustomStatusLongClick();
        }
        return true;
    }

    private void onSenderClick(View v) {
        if (bubbleListener != null) {
            bubbleListener.onCustomStatusClick();
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean performClick() {
        LogUtil.error("testclickbasebubble", "click->" + clickListener);
        if (clickListener != null) {
            clickListener.onClick(BaseBubbleView.this);
            return true;
        } else {
            return super.performClick();
        }
    }

    @Override
    public boolean performLongClick() {
        if (bubbleListener != null) {
            bubbleListener.onBubbleLongClick(getStartDownX(), getStartDownY());
            return true;
        } else {
            return super.performLongClick();
        }
    }

    /**
     * The label is built and styled once: 12dp text on one line with an end ellipsis. After that,
     * only its text and visibility change.
     */
    public void setForwardFrom(CharSequence forwardFrom) {
        if (forwardView == null) {
            forwardView = new TextView(getContext());
            int padding = DensityUtil2.dp2px(4F);
            forwardView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            forwardView.setPadding(padding, 0, padding, 0);
            forwardView.setMaxLines(1);
            forwardView.setSingleLine(true);
            forwardView.setEllipsize(TextUtils.TruncateAt.END);
            forwardView.setTextColor(ThemeColors.getInstance().getColor(R.color.thr_c990BFF));
            addView(forwardView);
            forwardView.setOnClickListener(this::onForwardClick);
        }
        // An empty or null name hides the label; it stays attached to the view for later calls.
        if (TextUtils.isEmpty(forwardFrom)) {
            forwardView.setVisibility(GONE);
        } else {
            String format = getContext().getString(R.string.ForwardedFrom, forwardFrom);
            forwardView.setText(format);
            forwardView.setVisibility(VISIBLE);
        }
    }


    public void setQuote(Recipient id, Recipient quoteAuthor, String quoteText, SlideDeck quoteAttachments) {
        // The outgoing flag is read only when the quote view is created, so a later setOutgoing
        // does not change the quote's style.
        if (quoteView == null) {
            quoteView = new ConversationQuoteView(getContext());
            quoteView.setIsOutgoing(outgoing);
            addView(quoteView);
            quoteView.setOnClickListener(this::onQuoteClick);
        }

        // A null id hides the quote through dismiss(); otherwise the quote content is set and the
        // view is made visible.
        if (id == null) {
            quoteView.dismiss();
        } else {
            quoteView.setQuote(id, quoteAuthor, quoteText, quoteAttachments);
            quoteView.setVisibility(VISIBLE);
        }
    }

    private void onQuoteClick(View v) {
        if (bubbleListener != null) {
            bubbleListener.onQuoteClick();
        }
    }

    public ConversationStateFooterView getFooterView() {
        return footerView;
    }

    public ConversationQuoteView getQuoteView() {
        return quoteView;
    }

    public int getMeasuredQuoteViewWidth() {
        if (quoteView != null && quoteView.getVisibility() == View.VISIBLE) {
            return quoteView.getMeasuredWidth();
        }
        return 0;
    }

    public int getMeasuredQuoteViewHeight() {
        if (quoteView != null && quoteView.getVisibility() == View.VISIBLE) {
            return quoteView.getMeasuredHeight();
        }
        return 0;
    }

    public void setFooterState(int deliveryState, boolean editOrOwnerAt) {
        // When editOrOwnerAt is true the footer flag is forced to false, whatever footerFlag
        // holds.
        if (editOrOwnerAt) {
            footerView.updateDeliveryState(deliveryState, false);
        } else {
            footerView.updateDeliveryState(deliveryState, footerFlag);
        }
    }

    public void setFooterProgress(boolean isSending, float progress) {
        footerView.setProgress(isSending, progress);
    }

    public void setFooterMode(
            int mode, boolean footerFlag) {
        footerView.setMode(mode, footerFlag);
    }


    @Override
    public void setBackground(Drawable drawable) {
        super.setBackground(drawable);
    }

    public TextView getForwardInfoTextView() {
        return forwardView;
    }

    /**
     * Returns a new TextView that is not attached to this bubble; each call makes a separate
     * instance.
     */
    public TextView getGroupSenderTextView() {
        return new TextView(getContext());
    }

    public void setCommonTextInfos(TextView view) {
        // The text size comes from the user's message font preference and is read each time this
        // is called.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PreferenceUtil.getMessageFontSize(getContext()));
        view.setTextColor(ThemeColors.getInstance().getColor(R.color.thr_text_main_color));
    }

    public void setDeliveryState(int status) {
        footerView.setDeliveryState(status);
    }

    public void setMessageDate(CharSequence date) {
        footerView.setDate(date);
    }

    @Override
    public void setBubbleSelected(boolean isSelect, boolean isTouch) {
        // SRC_ATOP paints the highlight colour over the background's own pixels only. Setting
        // colour 0 draws nothing over them, which removes the highlight.
        final int bubbleHightLightColor = getBubbleHightLightColor();
        if (isSelect) {
            getBackground().setColorFilter(bubbleHightLightColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            getBackground().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public int getBubbleHightLightColor() {
        if (outgoing) {
            return ThemeColors.getInstance().getColor(R.color.render_bubble_selected_outgoing);
        } else {
            return ThemeColors.getInstance().getColor(R.color.render_bubble_selected_incoming);
        }
    }

    /**
     * The sender and forward rows are only ever shrunk to maxWidth. The quote is remeasured to
     * exactly maxWidth, so it can also grow: with maxWidth 600, a 700px sender becomes 600, a
     * 500px sender stays as it is, and a 400px quote becomes 600.
     */
    public void setMaxContentWidth(int maxWidth) {
        int width = getMeasuredSenderViewWidth();
        if (width > 0 && width > maxWidth) {
            forceSenderSize(maxWidth, senderView.getMeasuredHeight());
        }
        width = getMeasuredForwardViewWidth();
        if (width > 0 && width > maxWidth) {
            forceForwardSize(maxWidth, forwardView.getMeasuredHeight());
        }

        if (quoteView != null && quoteView.getVisibility() == VISIBLE) {
            forceQuoteSize(maxWidth, quoteView.getMeasuredHeight());
        }
    }

    /**
     * These force* methods keep the measured height and fix the width; they need their view to
     * exist, which setMaxContentWidth checks before calling them.
     */
    public final void forceForwardSize(int maxWidth, int height) {
        forwardView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public final void forceQuoteSize(int maxWidth, int height) {
        quoteView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public final void forceSenderSize(int maxWidth, int height) {
        senderView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public int getMeasuredForwardViewHeight() {
        if (forwardView != null && forwardView.getVisibility() == View.VISIBLE) {
            return forwardView.getMeasuredHeight();
        }
        return 0;
    }

    public void measureFooterView(int widthMeasureSpec, int heightMeasureSpec) {
        footerView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public void measureQuoteView(int widthMeasureSpec, int heightMeasureSpec) {
        if (quoteView != null && quoteView.getVisibility() == View.VISIBLE) {
            quoteView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void measureForwardView(int widthMeasureSpec, int heightMeasureSpec) {
        if (forwardView != null && forwardView.getVisibility() == VISIBLE) {
            forwardView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void measureSenderView(int widthMeasureSpec, int heightMeasureSpec) {
        if (senderView != null && senderView.getVisibility() == VISIBLE) {
            senderView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * These coordinates read 0 once a gesture has finished or been cancelled, because
     * resetTouchState clears them.
     */
    public int getStartDownX() {
        return startDownX;
    }

    public int getStartDownY() {
        return startDownY;
    }

    public int getCurX() {
        return curX;
    }

    public int getCurY() {
        return curY;
    }
}
