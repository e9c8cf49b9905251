/*
 * Binds a title and a subtitle string onto two TextViews of a log row. Each setter stores its
 * field, sets its own dirty bit and requests a rebind. executeBindings then takes the bits and
 * rewrites only the text views whose bit, or the rebind-all bit, is set.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class LogListItemViewBindingImpl extends LogListItemViewBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The single entry places a view in slot 3, which the constructor casts to ImageView as
        // iconView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131296592, 3);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    // bit 0: title, bit 2: subtitle, bit 3: rebind all
    public long mDirtyFlags = -1L;

    public LogListItemViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public LogListItemViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are tracked, so onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subtitleView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x8, which both masks in executeBindings include.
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
        // Ids 85, 71 and 79 map to title, highlighted and subtitle. For id 71, casting a null or
        // non-Boolean value to boolean throws.
        if (85 == variableId) {
            setTitle((String) variable);
        }
        else if (71 == variableId) {
            setHighlighted((boolean) variable);
        }
        else if (79 == variableId) {
            setSubtitle((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(85);
        super.requestRebind();
    }
    /**
     * Stores the value without setting a dirty bit, sending a notification or requesting a rebind.
     */
    public void setHighlighted(boolean Highlighted) {
        this.mHighlighted = Highlighted;
    }
    @Override
    public void setSubtitle(@Nullable String Subtitle) {
        this.mSubtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(79);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = mTitle;
        java.lang.String subtitle = mSubtitle;

        // 0xc is the subtitle bit (0x4) or rebind-all (0x8), and 0x9 below is the title bit (0x1)
        // or rebind-all. Example: setTitle("A") leaves only 0x1, so titleView is rewritten and the
        // subtitle stays as it was.
        if ((dirtyFlags & 0xcL) != 0) {
            // read subtitle
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            // read title
            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
}
