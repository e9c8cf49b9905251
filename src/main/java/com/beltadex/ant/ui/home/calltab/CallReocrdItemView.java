/*
 * Builds a call-log row in code, with no layout file: a check icon, the avatar, and a column with
 * the name and the call type. bind fills it from a CallRecord and shows the check only in edit
 * mode. setSelected dims or lights the check to follow the selection.
 */
package com.beltadex.ant.ui.home.calltab;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.recipients.Recipient;

import java.util.Locale;

import app.shared.core.database.model.CallRecord;
import ui.kit.base.res.layout.InflaterProvider;

/**
 * A row of the call log: the peer's avatar and name (red for a missed call), whether it was a
 * voice or a video call, and in edit mode a check mark that follows the row's selected state.
 */
public class CallReocrdItemView extends LinearLayout {

    private final Locale locale;
    private final InflaterProvider inflaterProvider;
    private final ImageView checkView;
    private final AvatarImageView avatarView;
    private final TextView nameView;
    private final TextView typeView;

    /**
     * Each child view is created here once; bind only changes their content, so the row can be
     * reused.
     */
    public CallReocrdItemView(Context context, Locale locale, InflaterProvider inflaterProvider) {
        super(context);
        this.locale = locale;
        this.inflaterProvider = inflaterProvider;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // dp turns density-independent sizes into pixels; 12 at a density of 2.0 gives 24 pixels
        // of padding.
        int padding = dp(12);
        setPadding(padding, dp(8), padding, dp(8));
        // RecyclerView layout params, full width and content height, because the row is placed
        // straight into a RecyclerView.
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.background_click_selector_white);

        checkView = new ImageView(context);
        checkView.setImageResource(R.drawable.icon_choice);
        LayoutParams checkParams = new LayoutParams(dp(22), dp(22));
        checkParams.rightMargin = dp(12);
        addView(checkView, checkParams);

        avatarView = new AvatarImageView(context);
        LayoutParams avatarParams = new LayoutParams(dp(44), dp(44));
        avatarParams.rightMargin = dp(12);
        addView(avatarView, avatarParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setSingleLine(true);
        texts.addView(nameView);
        typeView = new TextView(context);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        typeView.setTextColor(ContextCompat.getColor(context, R.color.gray_898F9F));
        texts.addView(typeView);
        // Width 0 with weight 1 lets the text column take all the width left after the 22dp check
        // and the 44dp avatar.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void bind(CallRecord record, boolean editMode) {
        Recipient recipient = record.getRecipient();
        avatarView.setAvatar(AvatarCacheFactory.with(getContext()), recipient, false);
        nameView.setText(recipient.getName());
        // Missed calls show the name in red, others in the normal text color.
        nameView.setTextColor(ContextCompat.getColor(getContext(), record.isMissed() ? R.color.red_EE6161 : R.color.text_normal));
        // Any call type other than CALL_TYPE_VIDEO is labelled a voice call.
        typeView.setText(record.getCallType() == CALL_TYPE_VIDEO ? R.string.call_record_video_call : R.string.call_record_voice_call);
        // Outside edit mode the check is GONE, so the avatar moves to the left edge.
        checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Full opacity when selected and 60 of 255 otherwise, so unselected rows in edit mode show
        // a faint check.
        checkView.setImageAlpha(selected ? 255 : 60);
    }

    /** CallRecord's call type of a video call (0 is a voice call, as CallUtils.startCall takes it). */
    private static final int CALL_TYPE_VIDEO = 1;

    private int dp(int value) {
        // Rounded to the nearest pixel: 22 at a density of 1.5 gives 33.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
