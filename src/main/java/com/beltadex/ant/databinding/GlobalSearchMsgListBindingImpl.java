/*
 * Binds a layout of a tip TextView and a RecyclerView under a ConstraintLayout root, with the
 * tip's text and visibility driven by one nullable string. setTipText, or setVariable with id 28,
 * records the value, raises dirty bit 0x1 and requests a rebind. executeBindings takes the bits
 * under the instance lock, clears them, and then shows the tip with the string or hides it with
 * GONE when the string is null or empty. The list is only resolved into the base class's field.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GlobalSearchMsgListBindingImpl extends GlobalSearchMsgListBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the RecyclerView is located by id, at slot 2; the tip at slot 1 and the root at
        // slot 0 come from layout tags.
        sViewsWithIds.put(2131297604, 2);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public GlobalSearchMsgListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 3 must match the highest slot used below plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public GlobalSearchMsgListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        // Drops the lookup tag now that tipView is held in a field.
        this.tipView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets full-invalidate bit 0x2 so the first pass runs even if setTipText is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit set, including one from invalidateAll, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (28 == variableId) {
            // A value of another type under id 28 fails the cast with ClassCastException.
            setTipText((String) variable);
        }
        else {
            // Other ids return false so the caller can tell this binding does not own the
            // variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTipText(@Nullable String tipText) {
        this.mTipText = tipText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(28);
        // Only schedules the pass; the views change later, when executeBindings runs.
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
            // Taking and zeroing the bits together under the lock keeps a concurrent setter's bit
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        boolean tipTextIsEmpty = false;
        java.lang.String tipText = mTipText;
        int tipTextViewVISIBLEGONE = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // TextUtils.isEmpty is true for both null and a zero-length string.
                tipTextIsEmpty = android.text.TextUtils.isEmpty(tipText);
            if((dirtyFlags & 0x3L) != 0) {
                if(tipTextIsEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // Example: "" gives GONE; "No results" gives VISIBLE.
                tipTextViewVISIBLEGONE = ((tipTextIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Writing the text before the visibility means a hidden tip never holds stale text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tipView, tipText);
            this.tipView.setVisibility(tipTextViewVISIBLEGONE);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
