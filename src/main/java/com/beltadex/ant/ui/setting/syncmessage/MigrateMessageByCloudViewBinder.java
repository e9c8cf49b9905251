/*
 * Binds the cloud migration progress layout by hand. inflate builds the view tree, and the
 * constructor looks up each view by id and hands them to the data-binding base. Each setter stores
 * its value in the base's field and writes it straight into its view, so no binding pass is ever
 * queued. The data-binding hooks are left as no-ops.
 */
package com.beltadex.ant.ui.setting.syncmessage;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.R;
import com.beltadex.ant.databinding.MigrateMessageByCloudViewBinding;

/**
 * The migration progress screen's binding, made from the views of
 * res/layout/migrate_message_by_cloud_view.xml by their ids: the title, the progress bar and the
 * line under it.
 */
public class MigrateMessageByCloudViewBinder extends MigrateMessageByCloudViewBinding {

    private MigrateMessageByCloudViewBinder(View root) {
        // The views go to the base constructor in the order it takes them; null is the binding
        // component and 0 the count of observed local fields.
        super(null, root, 0, root.findViewById(R.id.progress_bar), root.findViewById(R.id.subtitle_view),
              root.findViewById(R.id.title_view), root.findViewById(R.id.title_bar));
    }

    /** Inflates the layout and binds its views. */
    public static MigrateMessageByCloudViewBinder inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated with no parent, so the caller attaches the root, as
        // setContentView does.
        return new MigrateMessageByCloudViewBinder(inflater.inflate(R.layout.migrate_message_by_cloud_view, null, false));
    }

    @Override
    public void setProgress(int progress) {
        mProgress = progress;
        progressBar.setProgress(progress);
    }

    @Override
    public void setSubtitle(@Nullable String subtitle) {
        mSubtitle = subtitle;
        subtitleView.setText(subtitle);
    }

    @Override
    public void setTitle(@Nullable String title) {
        mTitle = title;
        titleView.setText(title);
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
