package com.beltadex.ant.ui.setting.syncmessage;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.R;
import com.beltadex.ant.databinding.MigrateMessageCodeViewBinding;

/**
 * The migration code check's binding, made from the views of res/layout/migrate_message_code_view.xml
 * by their ids. The state (0 checking, 1 error, 2 ready) decides the confirm button: "Start" when
 * ready, "Close" after an error, hidden while checking.
 */
public class MigrateMessageCodeViewBinder extends MigrateMessageCodeViewBinding {

    private final TextView confirmButton;

    private MigrateMessageCodeViewBinder(View root) {
        super(null, root, 0, root.findViewById(R.id.root_layout), root.findViewById(R.id.back_view),
              root.findViewById(R.id.message_view), root.findViewById(R.id.title_bar));
        confirmButton = root.findViewById(R.id.confirm_button);
    }

    /** Inflates the layout and binds its views. */
    public static MigrateMessageCodeViewBinder inflate(@NonNull LayoutInflater inflater) {
        return new MigrateMessageCodeViewBinder(inflater.inflate(R.layout.migrate_message_code_view, null, false));
    }

    @Override
    public void setState(int state) {
        mState = state;
        confirmButton.setVisibility(state == 0 ? View.INVISIBLE : View.VISIBLE);
        confirmButton.setText(state == 2 ? R.string.migrate_start : R.string.migrate_close);
    }

    @Override
    public void setTitle(@Nullable String title) {
        mTitle = title;
        messageView.setText(title);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
