/*
 * Binds a layout with a title bar and two text variables. setTitle and setSubtitle store a string,
 * OR one dirty bit into mDirtyFlags and request a rebind. executeBindings then writes each string
 * into its text view only when its own bit or the full-rebind bit is set. The constructor maps
 * twelve views, hands nine to the base class, keeps the root, subtitle and title views as fields,
 * and schedules a full pass.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public class StorageViewBindingImpl extends StorageViewBinding  {

    @Nullable
    public static final IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 3 is the title bar found by R.id.view_title_action, and the other ids fill slots 4
        // to 11. Slots 0 to 2 are not in this table.
        sViewsWithIds.put(R.id.view_title_action, 3);
        sViewsWithIds.put(2131296610, 4);
        sViewsWithIds.put(2131298484, 5);
        sViewsWithIds.put(2131298451, 6);
        sViewsWithIds.put(2131296607, 7);
        sViewsWithIds.put(2131298482, 8);
        sViewsWithIds.put(2131296609, 9);
        sViewsWithIds.put(2131298483, 10);
        sViewsWithIds.put(2131298450, 11);
    }
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final TextView titleView;

    public StorageViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public StorageViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[7]
            , (View) bindings[9]
            , (View) bindings[4]
            , (TextView) bindings[11]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            , (TextView) bindings[10]
            , (TextView) bindings[5]
            , (ImmersiveTitleBar) bindings[3]
            );
        // Root, subtitle and title are fields of this class, taken from slots 0, 1 and 2, and
        // their mapping tags are cleared.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subtitleView = (TextView) bindings[1];
        this.subtitleView.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x4 is the full-rebind bit and appears in both masks 0x5 and 0x6, so the next pass sets both
     * texts.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * Any remaining bit, including the all-ones starting value, means a pass is still due.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Id 9 routes to setTitle and id 10 to setSubtitle, the same ids those setters notify. Other
     * ids return false, and a non-String value fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (9 == variableId) {
            setTitle((String) variable);
        }
        else if (10 == variableId) {
            setSubtitle((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x1 appears only in mask 0x5, so the next pass touches just the title view. The lock
     * pairs with the read-and-clear in executeBindings.
     */
    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }
    /**
     * Bit 0x2 appears only in mask 0x6, limiting the next pass to the subtitle view.
     */
    @Override
    public void setSubtitle(@Nullable String Subtitle) {
        this.mSubtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under one lock keeps a bit set by a concurrent setter for the
        // following pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String title = mTitle;
        String subtitle = mSubtitle;
        // Example: after setSubtitle alone, dirtyFlags is 0x2. 0x2 & 0x6 = 0x2 updates the
        // subtitle, and 0x2 & 0x5 = 0 leaves the title untouched.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
    /**
     * Starts with all bits set, and the constructor's invalidateAll then replaces this with 0x4.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): subtitle
        flag 2 (0x4L): full rebind
    flag mapping end*/
}
