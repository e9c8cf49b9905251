/*
 * Displays a text message, including call records, and places its footer relative to the text.
 * updateFooter picks the text colour from the decryption state and fills statusText through
 * setBodyText, which shows either an at-mention body or a linkified display body. It then binds
 * the footer, measures the text against maxTextWidth and calls applyBodyLayout. applyBodyLayout
 * compares the last line's width plus the footer against maxTextWidth to choose one of three
 * footer placements, and layoutMode records the current one so it is not applied twice. Taps on
 * the body go through onBodyClick to call events, failure handling or a decrypt-failed dialog.
 */
package com.beltadex.ant.chat.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.beltadex.ant.R;
import com.beltadex.ant.events.ConversationPageSwitchEvent;
import com.beltadex.ant.ui.WebViewActivity;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.LongClickCopySpan;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import org.messenger.core.util.ClickMovementMethod;
import org.messenger.core.util.LinkLongClickMovementMethod;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import org.whispersystems.libsignal.util.guava.Optional;

/**
 * statusText must already exist when the superclass constructor returns, because this constructor
 * sets its maximum width straight away.
 */
public abstract class ConversationTextItem extends ConversationItem {
    public static final String TAG = ConversationTextItem.class.getSimpleName();

    /**
     * Shown by updateStatusIcon only for decryption-failed records; subclasses must assign it
     * before that method runs.
     */
    public ImageView statusIcon;

    /**
     * Current footer placement: -1 none applied, 0 inline, 1 right-aligned to the text, 2 below
     * the text. Each setMeta method skips work when the mode already matches, so updateFooter
     * resets it to -1 to force one placement per bind.
     */
    public int layoutMode = -1;

    /**
     * Screen width minus 110 dp. For example, a 1080 px screen at 3 px per dp gives 1080 - 330 =
     * 750 px. It caps the text width and is also the space the footer must fit into.
     */
    public int maxTextWidth;

    public ConversationTextItem(Context context, boolean isGroupThread) {
        super(context, isGroupThread);
        maxTextWidth = ViewUtil.getScreenWidth(getContext()) - ViewUtil.dpToPx(getContext(), 110);
        statusText.setMaxWidth(maxTextWidth);
    }

    private void setBodyText(MessageRecord messageRecord) {
        // The font size is read from preferences on every bind, so a changed setting takes effect
        // when items rebind.
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PreferenceUtil.getMessageFontSize(getContext()));
        // A hidden body collapses the whole content container, but the icon and click setup below
        // still run.
        if (messageRecord.isBodyHidden()) {
            contentContainer.setVisibility(GONE);
        } else {
            if (messageRecord.isAtMessage()) {
                // At-mention bodies get a movement method that forwards single taps and long
                // presses to the bubble, so tapping the text acts like tapping the bubble.
                statusText.setMovementMethod(new ClickMovementMethod() {
                    @Override
                    public void onSingleTap() {
                        bubble.performClick();
                    }

                    @Override
                    public void onLongPress() {
                        bubble.performLongClick();
                    }
                });
                statusText.setText(messageRecord.getAtMessageBody());
                LogUtil.debug(TAG, "setBodyText atMessage:" + statusText.getText());
            } else {
                // Links are added only when no records are selected. With a selection the mask
                // passed to Linkify is 0, so no links are found and the text stays plain.
                statusText.setText(linkifyText(messageRecord.getDisplayBody(), selectedRecords.isEmpty()));
            }
            contentContainer.setVisibility(VISIBLE);
        }
        // iconView may be absent from the layout. The icon is hidden first and shown again only
        // for call records: the audio-call checks pick the audio drawable, and the video-call
        // checks pick the video drawable.
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
            if (messageRecord.isAudioCall()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.chat_conv_ic_audio_call));
            } else if (messageRecord.isIncomingAudioCall() || messageRecord.isOutgoingAudioCall()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.chat_conv_ic_audio_call));
            } else if (messageRecord.isMissedAudioCall() || messageRecord.isRejectedAudioCall()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.chat_conv_ic_audio_call));
            } else if (messageRecord.isAudioCallCanceled()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.chat_conv_ic_audio_call));
            } else if (messageRecord.isAudioCallBusy() || messageRecord.isAudioCallTimeout()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.chat_conv_ic_audio_call));
            } else if (messageRecord.isIncomingVideoCall() || messageRecord.isOutgoingVideoCall()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.chat_conv_ic_video_call));
            } else if (messageRecord.isMissedVideoCall() || messageRecord.isRejectedVideoCall()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.chat_conv_ic_video_call));
            } else if (messageRecord.isVideoCallBusy() || messageRecord.isVideoCallTimeout()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.chat_conv_ic_video_call));
            } else if (messageRecord.isVideoCall()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.chat_conv_ic_video_call));
            } else if (messageRecord.isVideoCallCanceled()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.chat_conv_ic_video_call));
            }
        }

        // Reinstalled on every bind and captures the current record, so a tap always acts on the
        // record shown.
        contentContainer.setOnClickListener(wrapClickListener(v -> onBodyClick(messageRecord, v)));
    }

    /**
     * The checks run in a fixed order and the first match returns. Call records post the plain
     * string "audio_call" or "video_call" on the default EventBus; after that come failed sends,
     * failure reasons, and decryption failures that have not expired. A record that matches none
     * of these does nothing.
     */
    private void onBodyClick(MessageRecord messageRecord, View view) {
        if (messageRecord.isAudioCall()) {
            EventBus.getDefault().post("audio_call");
            return;
        }
        if (messageRecord.isIncomingAudioCall() || messageRecord.isOutgoingAudioCall()) {
            EventBus.getDefault().post("audio_call");
            return;
        }
        if (messageRecord.isMissedAudioCall() || messageRecord.isRejectedAudioCall()) {
            EventBus.getDefault().post("audio_call");
            return;
        }
        if (messageRecord.isAudioCallCanceled()) {
            EventBus.getDefault().post("audio_call");
            return;
        }
        if (messageRecord.isAudioCallBusy() || messageRecord.isAudioCallTimeout()) {
            EventBus.getDefault().post("audio_call");
            return;
        }
        if (messageRecord.isIncomingVideoCall() || messageRecord.isOutgoingVideoCall()) {
            EventBus.getDefault().post("video_call");
            return;
        }
        if (messageRecord.isMissedVideoCall() || messageRecord.isRejectedVideoCall()) {
            EventBus.getDefault().post("video_call");
            return;
        }
        if (messageRecord.isVideoCallBusy() || messageRecord.isVideoCallTimeout()) {
            EventBus.getDefault().post("video_call");
            return;
        }
        if (messageRecord.isVideoCall()) {
            EventBus.getDefault().post("video_call");
            return;
        }
        if (messageRecord.isVideoCallCanceled()) {
            EventBus.getDefault().post("video_call");
            return;
        }
        if (messageRecord.isFailed()) {
            EventBusUtils.post(new EventMessage(1030, messageRecord));
            return;
        }
        // Unlike the shared-contact item, this opens the send-failed screen at once, without
        // hiding the keyboard or adding a delay.
        if (!TextUtils.isEmpty(messageRecord.getFailureReason())) {
            showSendFailedActivity();
        } else if (messageRecord.isDecryptFailed() && !messageRecord.isDecryptFailedExpired()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context,
                    getResources().getString(R.string.conversation_text_item_decrypt_failed),
                    getResources().getString(R.string.chat_decrypt_failed_resend_hnit_content),
                    getResources().getString(R.string.dispathc_web_page_call_sure));
            confirmDialog.initButtons();
            confirmDialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.selfchat));
            // Confirming posts the record with event code 1037. Cancelling builds a
            // WebViewActivity intent for the help page and hands it to a page-switch event instead
            // of starting it here.
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    EventBusUtils.post(new EventMessage(1037, messageRecord));
                }

                @Override
                public void onCancel() {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("web_title", getResources().getString(R.string.dispathc_web_page_call_sure));
                    intent.putExtra("web_url", Constant.WEB_HELP_URL);
                    EventBusUtils.post(new ConversationPageSwitchEvent(intent));
                }
            });
            confirmDialog.show();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void updateFooter() {
        bindLongClick();
        LogUtil.debug(TAG, "isDecrptFailedExpiredMessage:" + messageRecord.isDecryptFailedExpired() + "   ");
        // Colour priority: an expired decryption failure comes first, then a decryption failure,
        // then the normal system-message colour.
        statusText.setTextColor(messageRecord.isDecryptFailedExpired() ? ThemeColors.getInstance().getColor(R.color.system_message_title) :
                messageRecord.isDecryptFailed() ? ThemeColors.getInstance().getColor(R.color.standard) :
                        ThemeColors.getInstance().getColor(R.color.system_message));

        // Order matters here: colour and body must be set before the measure call, and the measure
        // must happen before applyBodyLayout reads the line count and widths.
        setBodyText(messageRecord);
        bindFooter(messageRecord, nextRecord, locale, groupChat);

        // Measures with AT_MOST maxTextWidth and unlimited height, so that getLineCount and
        // getLayout reflect the wrapped text before any layout pass.
        statusText.measure(View.MeasureSpec.makeMeasureSpec(maxTextWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The reset forces the next setMeta call to rewrite the footer's layout params, even when
        // a recycled view already holds that mode.
        layoutMode = -1;
        applyBodyLayout();
    }

    @Override
    public MessageRecord getMessageRecord() {
        return messageRecord;
    }

    public void bindLongClick() {
        contentContainer.setOnLongClickListener(longClickListener);
    }

    @Override
    public void unbind() {

    }

    /**
     * Adds URL spans to body in place and returns the same object. When p is false the mask is 0,
     * no links are added and nothing else changes. When links are found, statusText gets a
     * link-aware movement method whose long press goes to the bubble, and each URLSpan gets a
     * LongClickCopySpan over the same range.
     */
    public final SpannableString linkifyText(@NonNull SpannableString body, boolean p) {
        if (Linkify.addLinks(body, p ? Linkify.WEB_URLS : 0)) {
            statusText.setMovementMethod(new LinkLongClickMovementMethod(context){
                @Override
                public void onLongPress() {
                    bubble.performLongClick();
                }
            });

            int totalLength = body.length();
            URLSpan[] spans = body.getSpans(0, totalLength, URLSpan.class);
            // The original URLSpan stays on the text; the new span is added on top of it over the
            // same start and end.
            for (URLSpan span : spans) {
                int start = body.getSpanStart(span);
                int end = body.getSpanEnd(span);
                body.setSpan(new LongClickCopySpan(span.getURL()) {
                    @Override
                    public boolean onLinkClick(String url) {
                        // Sticker pack links open the sticker preview instead of the browser
                        if (url.startsWith("https://www.chatapp.example/sticker/")) {
                            // The pack id is the text after the last slash, so a link ending in
                            // /42 posts 42 with event code 1083. A non-numeric id makes
                            // Long.valueOf throw; the exception is caught and the link is then
                            // opened as a normal URL.
                            int index = url.lastIndexOf("/");
                            if (index != -1) {
                                String packId = url.substring(index + 1);
                                try {
                                    EventBusUtils.post(new EventMessage(1083, Long.valueOf(packId)));
                                    return true;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // The link opens through a view intent that carries this app's package as
                        // the browser application id. The intent is posted as a page-switch event
                        // rather than started here.
                        Uri uri = Uri.parse(getURL());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                        EventBusUtils.post(new ConversationPageSwitchEvent(intent));
                        return true;
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return body;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean applyBodyLayout() {
        // An empty display body keeps the current footer placement and returns false.
        if (TextUtils.isEmpty(messageRecord.getDisplayBody())) {
            return false;
        }

        // The footer is measured without constraints to get its natural width.
        footer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int lines = statusText.getLineCount();
        int statusTextLength = statusText.getMeasuredWidth();
        // For multi-line text only the last line's width counts, because the footer can sit beside
        // that line.
        if (lines > 1) {
            int lineWidth = (int) statusText.getLayout().getLineWidth(lines - 1);
            statusTextLength = lineWidth;
        }
        // Example with maxTextWidth 750 px, a 120 px footer and 40 dp = 120 px: a 400 px last line
        // gives 640 < 750, so the footer stays beside the text; a 520 px last line gives 760, so
        // the footer goes below.
        if (footer.getMeasuredWidth() + statusTextLength + ViewUtil.dpToPx(getContext(), 40) < maxTextWidth) {
            // When the text is multi-line and the last line is at least 60 dp shorter than the
            // widest line, the footer is right-aligned to the text; otherwise it is placed inline.
            if (lines > 1 && (statusText.getMeasuredWidth() - statusTextLength) >= ViewUtil.dpToPx(getContext(), 60)) {
                return setMetaAlignedRight();
            }
            return setMetaInline();
        } else {
            return setMetaBelowBody();
        }
    }

    public final void bindFooter(@NonNull  MessageRecord messageRecord,
                                 @NonNull  Optional<MessageRecord> nextMessageRecord,
                                 @NonNull  Locale                    locale,
                                           boolean                   groupThread) {
        footer.setMessageRecord(messageRecord, locale);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean setMetaBelowBody() {
        // Each setMeta method returns false without touching the params when the mode already
        // matches, and true when it changed them.
        if (layoutMode == 2) return false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) footer.getLayoutParams();
        // RIGHT_OF is removed so the footer is not held to the right of the text while also being
        // placed below it.
        layoutParams.removeRule(RelativeLayout.RIGHT_OF);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, statusText.getId());
        layoutParams.addRule(RelativeLayout.BELOW, statusText.getId());
        layoutMode = 2;
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean setMetaAlignedRight() {
        if (layoutMode == 1) return false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) footer.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.RIGHT_OF);
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, statusText.getId());
        layoutMode = 1;
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean setMetaInline() {
        if (layoutMode == 0) return false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) footer.getLayoutParams();
        // Inline placement anchors the footer to the call icon when it is visible, and to the text
        // otherwise.
        if(iconView != null && iconView.getVisibility() == VISIBLE) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, statusText.getId());
        }
        // removeRule needs API 17, which is why these methods carry the JELLY_BEAN_MR1 annotation.
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams.removeRule(RelativeLayout.ALIGN_RIGHT);

        layoutMode = 0;
        return true;
    }

    public void updateStatusIcon() {
        // The icon is visible for any decryption failure. The lock drawable marks expired failures
        // and the warning drawable marks the rest.
        statusIcon.setVisibility(messageRecord.isDecryptFailed() || messageRecord.isDecryptFailedExpired() ? View.VISIBLE : View.GONE);

        statusIcon.setImageDrawable(messageRecord.isDecryptFailedExpired() ? ThemeColors.getInstance().getDrawable(R.drawable.chat_message_send_failed_lock_icon_ic) : ThemeColors.getInstance().getDrawable(R.drawable.chat_message_send_failed_wraning_icon_ic));
    }

    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        // Long-click listeners set on this item are installed on the bubble, matching the other
        // item types.
        bubble.setOnLongClickListener(l);
    }
}
