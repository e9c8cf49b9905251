/*
 * Builds the member section of a group detail screen as a vertical list with three parts: an
 * optional add-member row on top, up to five member rows, and an optional member-count row at the
 * bottom that opens the full list. The host first calls the setters for host context, group id,
 * role, recipient and nickname view. It then calls setAddMemberVisible and updateMembers, and the
 * last two read those fields. updateMembers rebuilds the children on each call, reusing member
 * rows cached by address. Taps are passed on to a StateOperationListener, and draw paints dividers
 * between the rows.
 */
package com.beltadex.ant.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.group.GroupMemberItem;

import com.beltadex.ant.theme.ThemeColors;
import lib.app.core.ui.status.RecipientOnlineStatusListener;
import app.core.module.ui.dialog.GroupNicknameDialog;
import com.beltadex.ant.util.DebouncedClickListener;
import com.beltadex.ant.util.DensityUtil2;
import app.common.core.util.GroupPermissionUtil;
import com.beltadex.ant.util.PreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDetailMemberLayout extends LinearLayout {

    /**
     * Kept apart from getContext(). It is used for the nickname-permission lookup and as the
     * nickname dialog's context, so it must be set before the add-member row is built.
     */
    public Context hostContext;
    public String groupId;
    /**
     * Only compared against 1 and 3 in updateLongClickListener. Any other value allows a long
     * press only on plain members that the local user invited.
     */
    public int role;
    public Recipient recipient;
    /**
     * Full size of the last recipient list given to updateMembers, not the number of rows shown.
     * It is passed to the nickname dialog.
     */
    public int membersTotal;

    public View addMemberRow;
    public ImageView actionIcon;
    public View memberCountRow;
    public TextView memberCountView;
    public View dividerView;
    public TextView nicknameView;

    public Paint dividerPaint;
    /**
     * Left inset of 72dp for dividers between rows. The divider above a visible count row ignores
     * it and spans the full width.
     */
    public int dividerInset;
    public float dividerHeight;

    /**
     * Capped at five by updateMembers, whatever the size of the list.
     */
    public int shownMemberCount;
    /**
     * Member rows cached by address. The shown code only adds entries, so a row for a member who
     * drops out of the first five stays cached and is reused if that member comes back.
     */
    public Map<Address, GroupMemberItem> memberItems = new HashMap<>();
    public GroupNicknameDialog nicknameDialog = null;
    /**
     * Created lazily once and shared by every newly created member row.
     */
    public RecipientOnlineStatusListener onlineStatusListener;

    public GroupDetailMemberLayout(Context context) {
        this(context, null);
    }

    public GroupDetailMemberLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupDetailMemberLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Each shorter constructor chains here, passing null or 0 for the missing arguments.
     */
    public GroupDetailMemberLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(LinearLayout.VERTICAL);

        dividerPaint = new Paint();
        dividerPaint.setColor(ThemeColors.getInstance().getColor(R.color.divider_line_color_normal));
        dividerInset = DensityUtil2.dp2px(72);
        dividerHeight = context.getResources().getDimension(R.dimen.max_divider_height);

        setBackgroundColor(ThemeColors.getInstance().getColor( R.color.activity_background));
    }


    public StateOperationListener stateOperationListener;
    public interface StateOperationListener {
        void onAddMember();
        void onMemberClick(GroupMemberItem item, Recipient recipient);
        void onMemberLongClick(GroupMemberItem item, Recipient recipient);
        void onViewAllMembers();
    }

    public void setStateOperationListener(StateOperationListener onStateOperationListener) {
        this.stateOperationListener = onStateOperationListener;
    }

    /**
     * Builds a new dialog on each tap and replaces the stored reference. setAddMemberVisible can
     * only dismiss the most recent one.
     */
    private void showNicknameDialog(View view) {
        nicknameDialog = new GroupNicknameDialog(hostContext, groupId, nicknameView, membersTotal, recipient);
        nicknameDialog.show();
    }

    private void onAddMemberClick(View view) {
        // Drops rapid repeat taps. Member rows use DebouncedClickListener for this, and long
        // presses have no such guard.
        if (DensityUtil2.isFastDoubleClick()) {
            return;
        }

        if (stateOperationListener != null) {
            stateOperationListener.onAddMember();
        }
    }

    private void onMoreMembersClick(View view) {
        if (DensityUtil2.isFastDoubleClick()) {
            return;
        }

        if (stateOperationListener != null) {
            stateOperationListener.onViewAllMembers();
        }
    }

    /**
     * Returns true so the long press is consumed even when no listener is set.
     */
    private boolean onMemberLongClick(GroupMemberItem item, Recipient recipient, View view) {
        if (stateOperationListener != null) {
            stateOperationListener.onMemberLongClick(item, recipient);
        }
        return true;
    }

    /**
     * Row layout from left to right: a 30dp add icon, a label that fills the free space, a 2px
     * vertical divider, and the nickname-edit icon. The row is inserted as the first child.
     */
    public void createAddMemberRow() {
        addMemberRow = new LinearLayout(getContext());
        addMemberRow.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.selector_session_bg));
        ((LinearLayout) addMemberRow).setOrientation(LinearLayout.HORIZONTAL);
        ((LinearLayout) addMemberRow).setGravity(Gravity.CENTER_VERTICAL);
        final int padding = DensityUtil2.dp2px(16);
        addMemberRow.setPadding(padding, 0, padding, 0);

        final ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.ic_group_member_add));
        final int iconSize = DensityUtil2.dp2px(30);
        final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        ((LinearLayout) addMemberRow).addView(iconView, iconParams);

        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.session_item_title_text_size));
        textView.setTextColor(ThemeColors.getInstance().getColor(R.color.bisheng_color_0564C5));
        textView.setPadding(padding, 0, 0, 0);
        textView.setText(R.string.activity_group_members_dialog_add);
        // A width of 0 with weight 1 makes the label take all leftover width, which pushes the
        // divider and edit icon to the right edge.
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        textParams.weight = 1f;
        ((LinearLayout) addMemberRow).addView(textView, textParams);

        dividerView = new View(getContext());
        dividerView.setBackgroundColor(ThemeColors.getInstance().getColor( R.color.cguide_text_default_color));
        ((LinearLayout) addMemberRow).addView(dividerView, new LinearLayout.LayoutParams(2, DensityUtil2.dp2px(30)));

        actionIcon = new ImageView(getContext());
        actionIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        actionIcon.setAdjustViewBounds(true);
        final int paddingToIcon = DensityUtil2.dp2px(10);
        final int paddingEndIcon = DensityUtil2.dp2px(15);
        final int paddingIconBottom = DensityUtil2.dp2px(15);
        actionIcon.setPadding(paddingToIcon, paddingEndIcon, paddingEndIcon, paddingIconBottom);
        actionIcon.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.ic_edit_nickname_arrow));
        // The edit icon has its own click listener, so tapping it opens the nickname dialog
        // instead of firing the row's add-member click.
        actionIcon.setOnClickListener(v -> showNicknameDialog(v));
        final LinearLayout.LayoutParams actionIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ((LinearLayout) addMemberRow).addView(actionIcon, actionIconParams);

        // The divider and edit icon are shown only when the local user may edit the group
        // nickname. setAddMemberVisible runs the same check again on each call.
        if (GroupPermissionUtil.canEditGroupNickname(groupId, PreferenceUtil.getLocalNumber(hostContext))) {
            dividerView.setVisibility(View.VISIBLE);
            actionIcon.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
            actionIcon.setVisibility(View.GONE);
        }

        addMemberRow.setOnClickListener(v -> onAddMemberClick(v));
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil2.dp2px(56));
        addMemberRow.setLayoutParams(layoutParams);
        // Index 0 keeps the row above any member rows already present. After updateMembers clears
        // the children, it is re-added first.
        addView(addMemberRow, 0);
    }

    /**
     * Appended as the last child. Its count text stays empty until setMembersCount runs;
     * updateMembers calls that straight after it may create the row.
     */
    public void createMemberCountRow() {
        memberCountRow = new LinearLayout(getContext());
        memberCountRow.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.selector_session_bg));
        ((LinearLayout) memberCountRow).setOrientation(LinearLayout.HORIZONTAL);
        ((LinearLayout) memberCountRow).setGravity(Gravity.CENTER_VERTICAL);
        final int padding = DensityUtil2.dp2px(16);
        memberCountRow.setPadding(padding, 0, padding, 0);

        final TextView textView1 = new TextView(getContext());
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.session_item_title_text_size));
        textView1.setGravity(Gravity.CENTER_VERTICAL);
        textView1.setTextColor(ThemeColors.getInstance().getColor(R.color.text_normal));
        textView1.setText(R.string.levelmanagement_tab_manager1);
        final LinearLayout.LayoutParams textParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        textParams1.weight = 1f;
        ((LinearLayout) memberCountRow).addView(textView1, textParams1);

        memberCountView = new TextView(getContext());
        memberCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.session_item_content_text_size));
        memberCountView.setGravity(Gravity.CENTER_VERTICAL);
        memberCountView.setPadding(padding, 0, (int) getResources().getDimension(R.dimen.group_member_count_end_padding), 0);
        memberCountView.setTextColor(ThemeColors.getInstance().getColor(R.color.cguide_text_tips_color));
        final LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ((LinearLayout) memberCountRow).addView(memberCountView, textParams2);

        final ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setAdjustViewBounds(true);
        iconView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.ic_group_member_arrow));
        final int iconSize = (int) getResources().getDimension(R.dimen.group_member_count_arrow_size);
        final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, iconSize);
        ((LinearLayout) memberCountRow).addView(iconView, iconParams);

        memberCountRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil2.dp2px(44)));
        memberCountRow.setOnClickListener(v -> onMoreMembersClick(v));
        addView(memberCountRow);
    }

    /**
     * Paints over the children after the normal draw. Each child except the last gets a
     * dividerHeight-thick bar along its bottom edge. For example, with add row, one member and a
     * visible count row, the add row gets a bar starting at 72dp and the member row gets a
     * full-width bar.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        final int count = getChildCount();
        for (int i = 0; i < count; i ++) {
            final View member = getChildAt(i);
            // The last child has no next child, so it gets no divider.
            final View next = i == count - 1 ? null : getChildAt(i + 1);

            if (next != null && next == memberCountRow && next.getVisibility() == View.VISIBLE) {
                canvas.drawRect(0, member.getBottom() - dividerHeight, getWidth(), member.getBottom(), dividerPaint);
            } else if (i < count - 1) {
                canvas.drawRect(dividerInset, member.getBottom() - dividerHeight, getWidth(), member.getBottom(), dividerPaint);
            }
        }
    }

    /**
     * Clears all children, including the count row, then re-adds the add row with its current
     * visibility, then adds the first five recipients. With seven recipients, five rows are added
     * and the count row is re-attached showing 7. With three recipients, three rows are added and
     * the count row stays detached.
     */
    public void updateMembers(List<Recipient> recipients, String keyWords) {
        removeAllViews();

        if (addMemberRow != null) {
            addView(addMemberRow);
        }

        shownMemberCount = Math.min(5, recipients.size());
        for (int i = 0; i < shownMemberCount; i ++) {
            Recipient recipient = recipients.get(i);

            // A cached row is rebound with the new recipient and keywords. Its click listener from
            // creation is kept, but its long-click listener is recomputed from the current role
            // and member flags.
            if (memberItems.containsKey(recipient.getAddress())) {
                GroupMemberItem item = memberItems.get(recipient.getAddress());
                // The cached row is passed to removeFromParent before addView, because addView
                // rejects a view that still has a parent.
                DensityUtil2.removeFromParent(item);
                item.bind(recipient, null, 0, keyWords);
                addView(item);
                updateLongClickListener(keyWords, recipient, item);
            } else {
                GroupMemberItem item = new GroupMemberItem(getContext());
                // Captured by the click and long-click lambdas for this new row.
                Recipient member = recipient;
                item.bind(member, null, 0, keyWords);
                addView(item);
                item.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        if (stateOperationListener != null) {
                            stateOperationListener.onMemberClick(item, member);
                        }
                    }
                });
                updateLongClickListener(keyWords, member, item);
                if (onlineStatusListener == null) {
                    onlineStatusListener = new RecipientOnlineStatusListener() {};
                }
                item.setOnRecipientOnlineStatusChangedListener(onlineStatusListener);
                memberItems.put(recipient.getAddress(), item);
            }
        }

        // Decided by the full list size, not by the five rows shown.
        setMemberCountRowVisible(recipients.size() > 5);
        setMembersCount(recipients.size());
        this.membersTotal = recipients.size();
    }

    /**
     * Returns early if the local user invited this member and the member is a plain member, or the
     * role is 1 or 3. Otherwise the long press is cleared for the local user's own row. For other
     * rows, role 1 enables it for everyone, and role 3 enables it only for members who are neither
     * creator nor manager. For example, role 3 with a manager the local user did not invite ends
     * with a null listener.
     */
    public final void updateLongClickListener(String keyWords, Recipient member, GroupMemberItem item) {
        // 自己邀请的普通成员，或角色为 1/3 时自己邀请的群主/管理员，可长按
        if (TextUtils.equals(PreferenceUtil.getLocalNumber(getContext()), member.getInviteNumber())
                && ((!member.group_creator && !member.group_manager) || role == 1 || role == 3)) {
            item.setOnLongClickListener(v -> onMemberLongClick(item, member, v));
            return;
        }
        // 自己不可长按；角色为 1 可长按他人，角色为 3 只可长按普通成员
        if (TextUtils.equals(PreferenceUtil.getLocalNumber(getContext()), member.getAddress().serialize())
                || (role != 1 && (role != 3 || member.group_creator || member.group_manager))) {
            item.setOnLongClickListener(null);
        } else {
            item.setOnLongClickListener(v -> onMemberLongClick(item, member, v));
        }
    }

    /**
     * The first show builds the row. Later calls only toggle visibility, so hiding never removes
     * it from the children. The nickname permission is checked again on every call. If it is lost,
     * the divider and edit icon are hidden and any open nickname dialog is dismissed. All of this
     * is skipped while the row has never been built.
     */
    public void setAddMemberVisible(boolean show) {
        if (show) {
            if (addMemberRow == null) {
                createAddMemberRow();
            } else {
                addMemberRow.setVisibility(View.VISIBLE);
            }
        } else {
            if (addMemberRow != null) {
                addMemberRow.setVisibility(View.GONE);
            }
        }

        if (GroupPermissionUtil.canEditGroupNickname(groupId, PreferenceUtil.getLocalNumber(hostContext))) {
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
                actionIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
                actionIcon.setVisibility(View.GONE);
                if (nicknameDialog != null) {
                    nicknameDialog.dismiss();
                }
            }
        }
    }

    /**
     * Re-attaches the row when updateMembers has detached it. Hiding only sets it to GONE and does
     * not detach it.
     */
    public void setMemberCountRowVisible(boolean show) {
        if (show) {
            if (memberCountRow == null) {
                createMemberCountRow();
            } else {
                if (indexOfChild(memberCountRow) < 0) {
                    addView(memberCountRow);
                }
                memberCountRow.setVisibility(View.VISIBLE);
            }
        } else {
            if (memberCountRow != null) {
                memberCountRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stored apart from the view's own context. It is read by the permission check and by the
     * nickname dialog.
     */
    public void setContext(Context hostContext) {
        this.hostContext = hostContext;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Does nothing until the count row exists. Shows the number as plain decimal text.
     */
    public void setMembersCount(int count) {
        if (memberCountView != null) {
            memberCountView.setText(count + "");
        }
    }

    public void setNickname(TextView nicknameView) {
        this.nicknameView = nicknameView;
    }

    public void setRecipient(Recipient recipient) {
        this.recipient = recipient;
    }

    /**
     * Read only when long-click listeners are computed, so a new role reaches the rows on the next
     * updateMembers call.
     */
    public void setRole(int role) {
        this.role = role;
    }
}
