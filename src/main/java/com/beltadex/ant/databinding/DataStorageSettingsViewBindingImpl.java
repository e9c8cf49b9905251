/*
 * Binds a settings screen layout by mapping the inflated view tree into a slot array, handing the
 * typed views to its superclass, and writing a title and a detail string into two text views. Each
 * setter stores its value, sets a bit in mDirtyFlags under the object lock and schedules a rebind.
 * executeBindings later copies and clears those bits, then writes only the text views whose own
 * bit, or the full-rebind bit 0x8, is set. The constructor must end with invalidateAll so that the
 * first pass writes both views.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.beltadex.ant.R;

public class DataStorageSettingsViewBindingImpl extends DataStorageSettingsViewBinding  {

    /**
     * No included layouts are registered, so mapBindings has none to bind for this layout.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Numeric view ids map to slots 3 to 25 of the bindings array; slots 0 to 2 are not keyed
        // here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_title_action, 3);
        sViewsWithIds.put(2131298449, 4);
        sViewsWithIds.put(2131297587, 5);
        sViewsWithIds.put(2131298504, 6);
        sViewsWithIds.put(2131297588, 7);
        sViewsWithIds.put(2131298935, 8);
        sViewsWithIds.put(2131298541, 9);
        sViewsWithIds.put(2131298936, 10);
        sViewsWithIds.put(2131298453, 11);
        sViewsWithIds.put(2131298298, 12);
        sViewsWithIds.put(2131298517, 13);
        sViewsWithIds.put(2131297741, 14);
        sViewsWithIds.put(2131298464, 15);
        sViewsWithIds.put(2131298429, 16);
        sViewsWithIds.put(2131298534, 17);
        sViewsWithIds.put(2131298430, 18);
        sViewsWithIds.put(2131298452, 19);
        sViewsWithIds.put(2131297499, 20);
        sViewsWithIds.put(2131298505, 21);
        sViewsWithIds.put(2131298357, 22);
        sViewsWithIds.put(R.id.report_footer_divider, 23);
        sViewsWithIds.put(2131297500, 24);
        sViewsWithIds.put(2131298502, 25);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks root and returns a 26-element array, indices 0 to 25, placing views listed
     * in sViewsWithIds at their slot; the three-argument constructor then casts each slot.
     */
    public DataStorageSettingsViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }
    public DataStorageSettingsViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts are positional, so each slot must land on the superclass parameter of the
        // right type, and a view type that differs from the layout throws ClassCastException here.
        // The 0 tells ViewDataBinding that no observable local fields are tracked.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[24]
            , (android.view.View) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[14]
            , (android.view.View) bindings[12]
            , (android.widget.Switch) bindings[22]
            , (android.view.View) bindings[16]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[23]
            , (com.beltadex.ant.ui.view.ImmersiveTitleBar) bindings[3]
            , (android.view.View) bindings[8]
            , (android.widget.ImageView) bindings[10]
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag on the root and on the two text views this class writes to; setRootTag
        // then links root to this binding.
        this.mboundView0.setTag(null);
        this.titleView.setTag(null);
        this.detailView.setTag(null);
        setRootTag(root);
        // mDirtyFlags starts as all ones; this narrows it to the full-rebind bit and schedules the
        // first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The mask is assigned rather than ORed, which drops pending title or detail bits;
                // both masks in executeBindings contain 0x8, so both views are rewritten anyway.
                mDirtyFlags = 0x8L;
        }
        // requestRebind schedules executeBindings for later instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, so this stays true from construction until the first
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 46, 30 and 47 route to title, hint and detail, and any other id returns false so
        // callers can tell this layout lacks the variable. A non-String value for a matching id
        // throws ClassCastException, while null passes the cast.
        if (46 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (30 == variableId) {
            setHint((java.lang.String) variable);
        }
        else if (47 == variableId) {
            setDetail((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        this.title = Title;
        synchronized(this) {
            // The bit is set under the same lock that executeBindings holds while it copies and
            // clears the mask, so a change made during a pass stays set for the next one.
            mDirtyFlags |= 0x1L;
        }
        // Property listeners for id 46 are notified before the rebind is scheduled.
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    @Override
    public void setHint(@Nullable java.lang.String Hint) {
        this.hint = Hint;
    }
    @Override
    public void setDetail(@Nullable java.lang.String Detail) {
        this.detail = Detail;
        synchronized(this) {
            // Same order as setTitle, using bit 0x4 and property id 47.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With 0 local fields there is nothing observed to change, so this always returns false.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and zeroing the mask in one locked step consumes each bit in exactly one
            // pass.
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        java.lang.String title = this.title;
        java.lang.String detail = this.detail;

        // 0x9 is the title bit 0x1 plus 0x8. After setTitle alone the mask is 0x1: 0x1 & 0x9 is
        // non-zero, so titleView is written, while 0x1 & 0xc is 0 and detailView keeps its text.
        if ((dirtyFlags & 0x9L) != 0) {
            // A null title leaves the view empty, and the adapter skips the write when the content
            // is unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, title);
        }
        // 0xc combines the detail bit 0x4 with the full-rebind bit 0x8.
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailView, detail);
        }
    }
    /* flag mapping
        flag 0 (0x1L): title
        flag 2 (0x4L): detail
        flag 3 (0x8L): invalidateAll
    flag mapping end*/
}
