/*
 * Builds a contact-list row entirely in code as a vertical stack of three children: the section
 * letter, a horizontal avatar-and-name row, and a one-pixel divider. The constructor creates these
 * views once, and bind() refills them for each recipient, so a recycled row can show any friend.
 * bind() shows or hides the letter and divider from its flags and stores the recipient and index
 * for code outside the view. All sizes are given in dp and converted to pixels through dp().
 */
package com.beltadex.ant.widget.itemView;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beltadex.ant.R;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.recipients.Recipient;

/**
 * A friend's row in the contacts list: the letter heading when the row starts a letter section,
 * then the avatar and name, and a divider unless the row ends its section. recipient is the friend
 * the row shows now, read by the click listeners.
 */
public class FriendItemView extends LinearLayout {

    public Recipient recipient;
    /**
     * The position passed to the last bind() call, stored unchanged.
     */
    public int index;

    private final TextView letterView;
    private final AvatarImageView avatarView;
    private final TextView nameView;
    private final View divider;

    public FriendItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        letterView = new TextView(context);
        letterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        letterView.setTextColor(ContextCompat.getColor(context, R.color.gray_898F9F));
        letterView.setPadding(dp(16), dp(6), dp(16), dp(6));
        addView(letterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), dp(8), dp(16), dp(8));
        row.setBackgroundResource(R.drawable.background_click_selector_white);
        // The row takes its drawable state from this item, so a press anywhere in the item, letter
        // heading included, shows the row's pressed background.
        row.setDuplicateParentStateEnabled(true);
        avatarView = new AvatarImageView(context);
        LayoutParams avatarParams = new LayoutParams(dp(40), dp(40));
        avatarParams.rightMargin = dp(12);
        row.addView(avatarView, avatarParams);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameView.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
        nameView.setSingleLine(true);
        // Width 0 with weight 1 lets the name take whatever width is left after the 40dp avatar
        // and its 12dp margin; single-line keeps every row the same height.
        row.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        divider = new View(context);
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.content_divider_color));
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // 68dp is the row's 16dp left padding plus the 40dp avatar plus its 12dp margin, so the
        // divider starts under the name rather than under the avatar.
        dividerParams.leftMargin = dp(68);
        addView(divider, dividerParams);
    }

    public void bind(Recipient recipient, boolean showLetter, int index, boolean showDivider) {
        this.recipient = recipient;
        this.index = index;
        letterView.setVisibility(showLetter ? View.VISIBLE : View.GONE);
        // The letter text is set even when the heading is hidden, so a recycled row never keeps
        // another friend's letter.
        letterView.setText(recipient.getLetter());
        nameView.setText(recipient.getName());
        avatarView.setAvatar(AvatarCacheFactory.with(getContext()), recipient, false);
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    private int dp(int value) {
        // Scales by screen density and rounds to whole pixels; for example, dp(16) at density 2.75
        // gives 44.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
