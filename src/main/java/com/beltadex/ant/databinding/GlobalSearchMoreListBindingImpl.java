/*
 * Binds a layout whose root ConstraintLayout holds a header TextView and a RecyclerView, and
 * drives the header from one nullable string. setHeaderText, or setVariable with id 28, stores the
 * string, sets a dirty bit under the instance lock and requests a rebind. executeBindings later
 * takes and clears the dirty bits under the same lock, then writes the text and hides the header
 * with GONE when the string is null or empty. The RecyclerView is only looked up here; nothing in
 * this class binds data to it.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GlobalSearchMoreListBindingImpl extends GlobalSearchMoreListBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Sends the view with this id to slot 2 of the bindings array, which the constructor casts
        // to the RecyclerView; the root and header at slots 0 and 1 are found through their layout
        // tags instead.
        sViewsWithIds.put(2131297598, 2);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public GlobalSearchMoreListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree into an array of 3 slots, so the count must cover
        // every index the next constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public GlobalSearchMoreListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        // Clears the tag that mapBindings used to find the header, so the view's tag is free for
        // other code once binding is set up.
        this.headerView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules a first pass, so the header is hidden or shown
        // before any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means a full refresh; executeBindings tests the mask 0x3, so this bit or
                // the setter's bit 0x1 each cause the header to be rewritten.
                mDirtyFlags = 0x2L;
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
        if (28 == variableId) {
            // The cast throws ClassCastException if a caller passes a non-String under id 28.
            setHeaderText((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHeaderText(@Nullable String HeaderText) {
        this.mHeaderText = HeaderText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 28 that setVariable routes here, so observers of that property see the
        // change.
        notifyPropertyChanged(28);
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
            // Copy and reset under the lock: a setter that runs while the views are being written
            // sets fresh bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        boolean headerTextIsEmpty = false;
        // Read the field once, so the empty test and setText use the same value even if the setter
        // runs meanwhile.
        java.lang.String headerText = mHeaderText;
        int headerTextViewVISIBLEGONE = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                headerTextIsEmpty = android.text.TextUtils.isEmpty(headerText);
            if((dirtyFlags & 0x3L) != 0) {
                if(headerTextIsEmpty) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // Example: null or "" gives GONE; "Recent" gives VISIBLE.
                headerTextViewVISIBLEGONE = ((headerTextIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // The text is written even when the view is about to be hidden, so an empty string
            // also clears any old text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headerView, headerText);
            this.headerView.setVisibility(headerTextViewVISIBLEGONE);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
