package com.beltadex.ant.ui.setting.settings.privacy;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.R;
import com.beltadex.ant.databinding.BlackListViewBinding;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

/**
 * The block list screen's binding, made from the views of res/layout/black_list_view.xml by
 * their ids. As in the generated binding, hasItems true shows the empty image and label and hides
 * the list (the screen passes whether its list is empty).
 */
public class BlackListViewBinder extends BlackListViewBinding {

    private BlackListViewBinder(View root) {
        super(null, root, 0,
                root.findViewById(R.id.letter_side_bar),
                root.findViewById(R.id.letter_hint),
                root.findViewById(R.id.empty_image),
                root.findViewById(R.id.empty_label),
                root.findViewById(R.id.black_list),
                root.findViewById(R.id.section_label),
                (ImmersiveTitleBar) root.findViewById(R.id.title_bar));
    }

    public static BlackListViewBinder inflate(@NonNull LayoutInflater inflater) {
        return new BlackListViewBinder(inflater.inflate(R.layout.black_list_view, null, false));
    }

    @Override
    public void setHasItems(@Nullable Boolean hasItems) {
        this.mHasItems = hasItems;
        boolean empty = hasItems != null && hasItems;
        emptyImage.setVisibility(empty ? View.VISIBLE : View.GONE);
        emptyLabel.setVisibility(empty ? View.VISIBLE : View.GONE);
        blackList.setVisibility(empty ? View.GONE : View.VISIBLE);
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
