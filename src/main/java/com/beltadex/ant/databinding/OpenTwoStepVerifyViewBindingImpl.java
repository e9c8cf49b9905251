/*
 * Drives a two-step verification screen from a hint string and an expanded flag, using Android
 * data binding. setHint and setExpanded each set a dirty bit and request a rebind. executeBindings
 * then reads and clears the bits under the lock, picks the hint and title from string resources,
 * and shows either the collapsed views (slots 2 and 3) or the expanded ones (slots 4 to 9). Bit
 * 0x8 is the full-refresh bit and is part of both masks, so the constructor's invalidateAll makes
 * the first pass apply both values.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public class OpenTwoStepVerifyViewBindingImpl extends OpenTwoStepVerifyViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the title bar is found by id, and it goes into slot 10. Slots 0 to 9 hold tagged
        // views.
        sViewsWithIds.put(R.id.view_title_action, 10);
    }
    @NonNull
    public final LinearLayout mboundView0;
    @NonNull
    public final View mboundView2;
    @NonNull
    public final TextView mboundView3;
    @NonNull
    public final TextView mboundView4;
    @NonNull
    public final View mboundView5;
    @NonNull
    public final TextView mboundView6;
    @NonNull
    public final View mboundView7;
    @NonNull
    public final TextView mboundView8;
    @NonNull
    public final View mboundView9;

    public OpenTwoStepVerifyViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Requests 11 slots, covering indexes 0 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public OpenTwoStepVerifyViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (ImmersiveTitleBar) bindings[10]
            );
        // These nine views are kept here because the base class holds only the title text and the
        // title bar. Each view's tag is cleared after lookup.
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (View) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (View) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (View) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (View) bindings[9];
        this.mboundView9.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Ids 58, 25 and 62 go to the code, hint and expanded setters. Any other id returns false.
        boolean variableSet = true;
        if (58 == variableId) {
            setCode((java.lang.String) variable);
        }
        else if (25 == variableId) {
            setHint((java.lang.String) variable);
        }
        else if (62 == variableId) {
            setExpanded((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCode(@Nullable java.lang.String Code) {
        this.mCode = Code;
    }
    @Override
    public void setHint(@Nullable java.lang.String Hint) {
        // Sets bit 0x2. Together with the full-refresh bit 0x8, it forms the 0xa mask that
        // re-reads the hint.
        this.mHint = Hint;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setExpanded(@Nullable java.lang.Boolean Expanded) {
        // Sets bit 0x4, which executeBindings reads through the 0xc mask for the title and every
        // visibility.
        this.mExpanded = Expanded;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no fields are observed.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock means a setter that runs during the pass
            // causes another pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String hint = mHint;
        java.lang.Boolean expanded = mExpanded;

        boolean hintBoolean = false;
        java.lang.String hintText = null;
        boolean expandedBoolean = false;
        int collapsedVisibility = 0;
        int expandedVisibility = 0;
        java.lang.String titleText = null;
        // For example, setHint("") leaves the flags at 0x2, so the 0xa test passes, hintBoolean is
        // true and R.string.two_step_set_email is loaded. Any other hint, including null, loads
        // R.string.two_step_change_email.
        if ((dirtyFlags & 0xaL) != 0) {
            // an empty hint selects the other text resource
            hintBoolean = "".equals(hint);
            hintText = mboundView8.getResources().getString(hintBoolean ? R.string.two_step_set_email : R.string.two_step_change_email);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // A null expanded value unboxes to false, so the screen starts collapsed until
            // setExpanded(true) is called. The title resource and both visibilities follow this
            // one value.
            expandedBoolean = ViewDataBinding.safeUnbox(expanded);
            titleText = titleView.getResources().getString(expandedBoolean ? 2131823217 : 2131822415);
            collapsedVisibility = ((expandedBoolean) ? (View.GONE) : (View.VISIBLE));
            // collapsedVisibility and expandedVisibility always hold opposite values, so exactly
            // one group is visible.
            expandedVisibility = ((expandedBoolean) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // Slots 2 and 3 form the collapsed group and slots 4 to 9 the expanded group. Slot 8
            // also receives the hint text below, so the hint shows only when the screen is
            // expanded.
            this.mboundView2.setVisibility(collapsedVisibility);
            this.mboundView3.setVisibility(collapsedVisibility);
            this.mboundView4.setVisibility(expandedVisibility);
            this.mboundView5.setVisibility(expandedVisibility);
            this.mboundView6.setVisibility(expandedVisibility);
            this.mboundView7.setVisibility(expandedVisibility);
            this.mboundView8.setVisibility(expandedVisibility);
            this.mboundView9.setVisibility(expandedVisibility);
            TextViewBindingAdapter.setText(this.titleView, titleText);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            TextViewBindingAdapter.setText(this.mboundView8, hintText);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 1 (0x2L): hint
        flag 2 (0x4L): expanded
        flag 3 (0x8L): null
      flag mapping end*/
}
