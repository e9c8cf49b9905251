/*
 * Pushes a title, a subtitle and a progress value onto the migration screen's views. Each setter
 * stores its field, sets one dirty bit and requests a rebind. executeBindings consumes the bits
 * and updates only the views whose bit, or the rebind-all bit, is set. The title bar is only
 * located and gets no values here.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.beltadex.ant.R;

public class MigrateMessageByCloudViewBindingImpl extends MigrateMessageByCloudViewBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Places the view with this id into slot 4, which the constructor casts to
        // ImmersiveTitleBar as titleBar.
        sViewsWithIds.put(R.id.view_title_action, 4);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout rootLayout;

    // bit 0: title, bit 1: subtitle, bit 2: progress, bit 3: rebind all
    public long mDirtyFlags = -1L;

    public MigrateMessageByCloudViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 is the root, 1 the subtitle, 2 the progress bar, 3 the title and 4 the
        // title bar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public MigrateMessageByCloudViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (com.beltadex.ant.ui.view.ImmersiveTitleBar) bindings[4]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar.setTag(null);
        this.subtitleView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x8 and replaces pending bits, since all three masks include 0x8.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 81, 61 and 60 go to title, subtitle and progress. Id 60 unboxes its value, so a null
        // or non-Integer value throws.
        if (81 == variableId) {
            setTitle((String) variable);
        }
        else if (61 == variableId) {
            setSubtitle((String) variable);
        }
        else if (60 == variableId) {
            setProgress((int) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProgress(int Progress) {
        this.mProgress = Progress;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(60);
        super.requestRebind();
    }
    @Override
    public void setSubtitle(@Nullable String Subtitle) {
        this.mSubtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(61);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot and resets under the lock, so setters that run during this pass
        // schedule another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = mTitle;
        java.lang.String subtitle = mSubtitle;
        int progress = mProgress;

        // 0xc is the progress bit (0x4) or rebind-all (0x8), and ProgressBar.setProgress clamps
        // the value to the bar's range. Example: setProgress(40) leaves only 0x4, which fails both
        // 0xa and 0x9, so the texts are not rewritten.
        if ((dirtyFlags & 0xcL) != 0) {
            // read progress
            this.progressBar.setProgress(progress);
        }
        // 0xa is the subtitle bit (0x2) or rebind-all, and 0x9 below is the title bit (0x1) or
        // rebind-all.
        if ((dirtyFlags & 0xaL) != 0) {
            // read subtitle
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // read title
            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
}
