/*
 * Binds a title and a subtitle to a list row and hides the title view when the title is empty.
 * Setters store the string, set one dirty bit and request a rebind. executeBindings consumes the
 * bits, rewrites the changed text, and recomputes title visibility only when the title bit or the
 * rebind-all bit is set.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class MapPOIListItemBindingImpl extends MapPOIListItemBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null because no view is mapped by id. The constructor reads slot 0 as the root, 1 as
        // subtitleView and 2 as titleView.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    // bit 0: title, bit 1: subtitle, bit 2: rebind all
    public long mDirtyFlags = -1L;

    public MapPOIListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the length of the bindings array, matching slots 0 to 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public MapPOIListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.titleView.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x4 and drops other pending bits, since both masks in executeBindings
                // include 0x4.
                mDirtyFlags = 0x4L;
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
        // Id 13 sets the title and id 85 the subtitle; any other id returns false.
        if (13 == variableId) {
            setTitle((String) variable);
        }
        else if (85 == variableId) {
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
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setSubtitle(@Nullable String Subtitle) {
        this.mSubtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(85);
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
        int titleViewVisibilityGONEViewVISIBLE = 0;
        java.lang.String subtitle = mSubtitle;

        // 0x5 is the title bit (0x1) or rebind-all (0x4). TextUtils.isEmpty is true for both null
        // and "", so either gives View.GONE, while "Cafe" gives View.VISIBLE.
        if ((dirtyFlags & 0x5L) != 0) {
            // read TextUtils.isEmpty(title)
            boolean titleViewVisibilityGONEViewVISIBLETitleIsEmpty = android.text.TextUtils.isEmpty(title);
            if((dirtyFlags & 0x5L) != 0) {
                if(titleViewVisibilityGONEViewVISIBLETitleIsEmpty) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE
                titleViewVisibilityGONEViewVISIBLE = ((titleViewVisibilityGONEViewVISIBLETitleIsEmpty) ? (View.GONE) : (View.VISIBLE));
        }
        // 0x6 is the subtitle bit (0x2) or rebind-all. A subtitle change alone leaves the title
        // text and its visibility untouched.
        if ((dirtyFlags & 0x6L) != 0) {
            // read subtitle
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
        }
        // Text and visibility are set together from the same mTitle snapshot. After this pass the
        // title view either shows the new text or is hidden because the text is empty.
        if ((dirtyFlags & 0x5L) != 0) {
            // read title
            TextViewBindingAdapter.setText(this.titleView, title);
            // read TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE
            this.titleView.setVisibility(titleViewVisibilityGONEViewVISIBLE);
        }
    }
}
