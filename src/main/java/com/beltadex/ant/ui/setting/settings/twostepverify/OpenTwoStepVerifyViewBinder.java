/*
 * Binds the two-step verification screen by looking up its views by id and applying each value
 * directly when its setter is called. setExpanded switches between the collapsed and expanded
 * groups and retitles the screen; setHint and setCode rewrite the email and phone rows. The
 * data-binding hooks are empty, so values reach the views only through these setters.
 */
package com.beltadex.ant.ui.setting.settings.twostepverify;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.R;
import com.beltadex.ant.databinding.OpenTwoStepVerifyViewBinding;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

/**
 * The two-step verification screen's binding, made from the views of
 * res/layout/open_two_step_verify_view.xml by their ids. Expanded (verification on) shows the
 * change-password, email, phone and turn-off rows; collapsed shows the "turn on" button. The
 * hint is the recovery email, the code the recovery phone.
 */
public class OpenTwoStepVerifyViewBinder extends OpenTwoStepVerifyViewBinding {

    /**
     * Kept as fields here because the superclass constructor takes only the title view and the
     * title bar.
     */
    private final View     collapsedGroup;
    private final View     expandedGroup;
    private final TextView emailRow;
    private final TextView phoneRow;

    private OpenTwoStepVerifyViewBinder(View root) {
        super(null, root, 0, root.findViewById(R.id.title_view), (ImmersiveTitleBar) root.findViewById(R.id.title_bar));
        collapsedGroup = root.findViewById(R.id.collapsed_group);
        expandedGroup  = root.findViewById(R.id.expanded_group);
        emailRow       = root.findViewById(R.id.email_row);
        phoneRow       = root.findViewById(R.id.phone_row);
    }

    public static OpenTwoStepVerifyViewBinder inflate(@NonNull LayoutInflater inflater) {
        return new OpenTwoStepVerifyViewBinder(inflater.inflate(R.layout.open_two_step_verify_view, null, false));
    }

    @Override
    public void setHint(@Nullable String hint) {
        this.mHint = hint;
        emailRow.setText(TextUtils.isEmpty(hint) ? getRoot().getContext().getString(R.string.two_step_set_email)
                                                 : getRoot().getContext().getString(R.string.two_step_change_email) + ": " + hint);
    }

    @Override
    public void setCode(@Nullable String code) {
        this.mCode = code;
        // The phone row follows the same rule: an empty code shows the set-phone label, otherwise
        // the change label, ": " and the number.
        phoneRow.setText(TextUtils.isEmpty(code) ? getRoot().getContext().getString(R.string.two_step_set_phone)
                                                 : getRoot().getContext().getString(R.string.two_step_change_phone) + ": " + code);
    }

    @Override
    public void setExpanded(@Nullable Boolean expanded) {
        this.mExpanded = expanded;
        // null counts as off, so an unset value shows the turn-on button.
        boolean on = expanded != null && expanded;
        collapsedGroup.setVisibility(on ? View.GONE : View.VISIBLE);
        expandedGroup.setVisibility(on ? View.VISIBLE : View.GONE);
        titleView.setText(on ? R.string.two_step_on : R.string.two_step_verification);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts no variable by id; values must come through the typed setters above.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
