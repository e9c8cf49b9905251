/*
 * Binds three row visibility values and a label to a ConstraintLayout with three icon-and-text
 * rows and a secondary text view, using Android data binding. Each setter stores its value, sets
 * one bit in mDirtyFlags and requests a rebind. executeBindings then copies and clears those bits
 * under the object's lock and updates only the views whose bits were set. Bit 0x10 means a full
 * refresh: invalidateAll sets it, and every mask tested in executeBindings includes it, so the
 * first pass after construction writes all views.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class NavigateClientSelectionLayoutBindingImpl extends NavigateClientSelectionLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Views found through this table go into slots 8 to 11 of the bindings array. The other
        // slots used below, 0 to 7, hold the bound views whose tags the constructor clears.
        sViewsWithIds.put(2131296475, 8);
        sViewsWithIds.put(2131296704, 9);
        sViewsWithIds.put(2131297075, 10);
        sViewsWithIds.put(2131296541, 11);
    }
    @NonNull
    public final ConstraintLayout mboundView0;

    public NavigateClientSelectionLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for 12 slots, one for each index from 0 to 11 that the other
        // constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public NavigateClientSelectionLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no fields are observed, which is why onFieldChange
        // returns false for every call.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (TextView) bindings[5]
            , (ImageView) bindings[3]
            , (TextView) bindings[6]
            , (View) bindings[8]
            , (TextView) bindings[11]
            , (ConstraintLayout) bindings[9]
            , (ImageView) bindings[4]
            , (TextView) bindings[7]
            , (Guideline) bindings[10]
            , (TextView) bindings[1]
            );
        // Clears the tags that mapBindings used to find these views, then ties this binding to the
        // root before the first refresh is requested.
        this.firstRowIcon.setTag(null);
        this.firstRowText.setTag(null);
        this.secondRowIcon.setTag(null);
        this.secondRowText.setTag(null);
        this.thirdRowIcon.setTag(null);
        this.thirdRowText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.secondaryOption.setTag(null);
        setRootTag(root);
        // This runs after the field initializer has set every bit, and replaces them with 0x10
        // alone. That bit still satisfies every mask checked in executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops any single-variable bits already set. Nothing is lost,
                // because 0x10 by itself selects every update.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that the setters and executeBindings use, so it sees
        // a bit set by a setter on another thread.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Dispatches by id to the matching setter, and each setter passes that same id to
        // notifyPropertyChanged. An unknown id changes nothing and returns false. A value of the
        // wrong type fails the cast with a ClassCastException.
        boolean variableSet = true;
        if (38 == variableId) {
            setThirdRowVisible((java.lang.Boolean) variable);
        }
        else if (37 == variableId) {
            setSecondRowVisible((java.lang.Boolean) variable);
        }
        else if (85 == variableId) {
            setLabel((java.lang.String) variable);
        }
        else if (36 == variableId) {
            setFirstRowVisible((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setThirdRowVisible(@Nullable java.lang.Boolean ThirdRowVisible) {
        // Every setter follows the same order: store the value, set its bit under the lock, notify
        // listeners, then request a rebind. This order means the rebind always finds the bit
        // already set.
        this.mThirdRowVisible = ThirdRowVisible;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }
    @Override
    public void setSecondRowVisible(@Nullable java.lang.Boolean SecondRowVisible) {
        this.mSecondRowVisible = SecondRowVisible;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setLabel(@Nullable java.lang.String Label) {
        this.mLabel = Label;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(85);
        super.requestRebind();
    }
    @Override
    public void setFirstRowVisible(@Nullable java.lang.Boolean FirstRowVisible) {
        this.mFirstRowVisible = FirstRowVisible;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so there is never a change to react to.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags in one locked step. A setter that runs during the pass then
        // sets a fresh bit and causes another pass, so its change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The values are read after the lock is released, so a pass may apply a value newer than
        // the bits it copied. That newer value's own bit then triggers another pass.
        java.lang.Boolean thirdRowVisible = mThirdRowVisible;
        java.lang.Boolean secondRowVisible = mSecondRowVisible;
        java.lang.String label = mLabel;
        java.lang.Boolean firstRowVisible = mFirstRowVisible;

        // Each of these ends up holding View.VISIBLE or View.GONE. The starting 0 is kept only
        // when its mask fails, and in that case no view reads it.
        int boundFieldJavaLangBooleanBooleanTrueViewGONEViewVISIBLE2 = 0;
        int boundFieldJavaLangBooleanFalseViewINVISIBLE1 = 0;
        int boundFieldJavaLangBooleanFalseViewINVISIBLE2 = 0;

        // For example, after setLabel alone the flags are 0x4. The tests against 0x11, 0x12 and
        // 0x18 fail and only 0x14 passes, so just the secondary text changes. After invalidateAll
        // the flags are 0x10 and all four tests pass.
        if ((dirtyFlags & 0x11L) != 0) {
            // safeUnbox turns null into false, so a row whose value was never set, or was set to
            // null, gets GONE and is removed from the layout without leaving a gap.
            boundFieldJavaLangBooleanBooleanTrueViewGONEViewVISIBLE2 = ((ViewDataBinding.safeUnbox(thirdRowVisible))) ? (View.VISIBLE) : (View.GONE);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            boundFieldJavaLangBooleanFalseViewINVISIBLE1 = ((ViewDataBinding.safeUnbox(secondRowVisible))) ? (View.VISIBLE) : (View.GONE);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            boundFieldJavaLangBooleanFalseViewINVISIBLE2 = ((ViewDataBinding.safeUnbox(firstRowVisible))) ? (View.VISIBLE) : (View.GONE);
        }
        // A row's icon and text always share one visibility value, so the row is shown or hidden
        // as a unit.
        if ((dirtyFlags & 0x18L) != 0) {
            this.firstRowIcon.setVisibility(boundFieldJavaLangBooleanFalseViewINVISIBLE2);
            this.firstRowText.setVisibility(boundFieldJavaLangBooleanFalseViewINVISIBLE2);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            this.secondRowIcon.setVisibility(boundFieldJavaLangBooleanFalseViewINVISIBLE1);
            this.secondRowText.setVisibility(boundFieldJavaLangBooleanFalseViewINVISIBLE1);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            this.thirdRowIcon.setVisibility(boundFieldJavaLangBooleanBooleanTrueViewGONEViewVISIBLE2);
            this.thirdRowText.setVisibility(boundFieldJavaLangBooleanBooleanTrueViewGONEViewVISIBLE2);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // The label is passed to the adapter as it is; no formatting or null replacement
            // happens here.
            TextViewBindingAdapter.setText(this.secondaryOption, label);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): thirdRowVisible
        flag 1 (0x2L): secondRowVisible
        flag 2 (0x4L): label
        flag 3 (0x8L): firstRowVisible
        flag 4 (0x10L): null
      flag mapping end*/
}
