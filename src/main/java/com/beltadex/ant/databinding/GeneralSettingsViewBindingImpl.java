/*
 * Binds a settings screen to its variables. Three switches, four text views and the visibility of
 * a group of rows follow the variable values. The constructor maps the inflated tree into a
 * 40-slot array, passes most slots to GeneralSettingsViewBinding, keeps seven slots as its own
 * fields and schedules a full bind. Setters set bits in mDirtyFlags under the object lock and
 * request a rebind, and executeBindings copies and clears those bits and updates only the views
 * whose bit, or the full-rebind bit 0x200, is set. A single variable, sectionVisible, drives both
 * the row group's visibility and the checked state of sectionSwitch.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class GeneralSettingsViewBindingImpl extends GeneralSettingsViewBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts are registered for mapBindings.
        sIncludes = null;
        // Ids fill slots 17 to 39; slots 0 to 16 are not keyed here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131296462, 17);
        sViewsWithIds.put(2131298473, 18);
        sViewsWithIds.put(2131297293, 19);
        sViewsWithIds.put(2131298498, 20);
        sViewsWithIds.put(2131297294, 21);
        sViewsWithIds.put(2131298413, 22);
        sViewsWithIds.put(2131298533, 23);
        sViewsWithIds.put(2131298414, 24);
        sViewsWithIds.put(2131298852, 25);
        sViewsWithIds.put(2131296847, 26);
        sViewsWithIds.put(2131298490, 27);
        sViewsWithIds.put(2131298235, 28);
        sViewsWithIds.put(2131298528, 29);
        sViewsWithIds.put(2131298463, 30);
        sViewsWithIds.put(2131297634, 31);
        sViewsWithIds.put(2131298507, 32);
        sViewsWithIds.put(2131297897, 33);
        sViewsWithIds.put(2131298521, 34);
        sViewsWithIds.put(2131297898, 35);
        sViewsWithIds.put(2131296766, 36);
        sViewsWithIds.put(2131298489, 37);
        sViewsWithIds.put(2131298846, 38);
        sViewsWithIds.put(2131296511, 39);
    }
    // views
    @NonNull
    public final android.widget.ScrollView mboundView0;
    /**
     * Slots 0, 1, 2, 6, 9, 11 and 14 are the only ones not passed to the superclass constructor,
     * so this class keeps its own references to them.
     */
    @NonNull
    public final android.widget.TextView mboundView1;
    @NonNull
    public final android.view.View mboundView11;
    @NonNull
    public final android.widget.TextView mboundView14;
    @NonNull
    public final android.widget.TextView mboundView2;
    @NonNull
    public final android.view.View mboundView6;
    @NonNull
    public final android.widget.TextView mboundView9;

    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

    public GeneralSettingsViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns 40 slots, indices 0 to 39, the highest slot being 39 from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 40, sIncludes, sViewsWithIds));
    }
    public GeneralSettingsViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts are positional: each slot must reach the superclass parameter of the matching
        // type, and a view type that differs from the layout throws ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[17]
            , (android.widget.TextView) bindings[39]
            , (android.view.View) bindings[36]
            , (android.view.View) bindings[26]
            , (android.view.View) bindings[19]
            , (android.widget.ImageView) bindings[21]
            , (android.view.View) bindings[12]
            , (android.widget.ImageView) bindings[15]
            , (android.view.View) bindings[7]
            , (android.widget.ImageView) bindings[10]
            , (android.view.View) bindings[31]
            , (android.view.View) bindings[33]
            , (android.widget.ImageView) bindings[35]
            , (android.view.View) bindings[28]
            , (android.widget.Switch) bindings[5]
            , (android.widget.Switch) bindings[3]
            , (android.widget.Switch) bindings[4]
            , (android.view.View) bindings[22]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[16]
            , (android.view.View) bindings[38]
            , (android.view.View) bindings[25]
        );
        // Clears the tag on the root and on every view that executeBindings updates.
        this.valueDivider.setTag(null);
        this.valueIcon.setTag(null);
        this.hintDivider.setTag(null);
        this.hintIcon.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (android.view.View) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView6 = (android.view.View) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.sectionSwitch.setTag(null);
        this.secondarySwitch.setTag(null);
        this.primarySwitch.setTag(null);
        this.valueLabel.setTag(null);
        this.hintLabel.setTag(null);
        this.sectionFooter.setTag(null);
        // setRootTag links root to this binding, and invalidateAll then narrows the all-ones
        // starting mask to 0x200 and schedules the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every mask tested in executeBindings contains 0x200, so a full pass updates
                // every bound view even though this assignment drops any pending per-variable
                // bits.
                mDirtyFlags = 0x200L;
        }
        // Schedules executeBindings for later rather than running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, so this stays true from construction until the first
            // executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Dispatches by numeric variable id, and unknown ids return false so callers can tell the
        // layout lacks that variable. Text variables are cast to String and flags to Boolean, so a
        // value of the wrong type for a known id throws ClassCastException, while null is
        // accepted.
        if (83 == variableId) {
            setPrimaryText((java.lang.String) variable);
        }
        else if (7 == variableId) {
            setPrimaryEnabled((java.lang.Boolean) variable);
        }
        else if (53 == variableId) {
            setValue((java.lang.String) variable);
        }
        else if (72 == variableId) {
            setExtraEnabled((java.lang.Boolean) variable);
        }
        else if (14 == variableId) {
            setLabel((java.lang.String) variable);
        }
        else if (24 == variableId) {
            setSecondaryEnabled((java.lang.Boolean) variable);
        }
        else if (54 == variableId) {
            setHint((java.lang.String) variable);
        }
        else if (19 == variableId) {
            setSectionVisible((java.lang.Boolean) variable);
        }
        else if (49 == variableId) {
            setSecondaryText((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter that drives a view keeps one order: store the field, set its bit under the lock,
     * notify property listeners for its id, then request a rebind. Because the bit is set under
     * the lock that executeBindings uses to copy and clear the mask, a change made during a pass
     * stays set for the next one.
     */
    public void setPrimaryText(@Nullable java.lang.String PrimaryText) {
        this.primaryText = PrimaryText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(83);
        super.requestRebind();
    }
    /**
     * A null primaryEnabled is accepted here and later unboxed to false.
     */
    public void setPrimaryEnabled(@Nullable java.lang.Boolean PrimaryEnabled) {
        this.primaryEnabled = PrimaryEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    public void setValue(@Nullable java.lang.String Value) {
        this.value = Value;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }
    public void setExtraEnabled(@Nullable java.lang.Boolean ExtraEnabled) {
        this.extraEnabled = ExtraEnabled;
    }
    public void setLabel(@Nullable java.lang.String Label) {
        this.label = Label;
    }
    /**
     * Bit 0x20 is tested together with 0x200 in mask 0x220, which drives secondarySwitch alone.
     */
    public void setSecondaryEnabled(@Nullable java.lang.Boolean SecondaryEnabled) {
        this.secondaryEnabled = SecondaryEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    public void setHint(@Nullable java.lang.String Hint) {
        this.hint = Hint;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }
    /**
     * Bit 0x80 drives both the visibility group and sectionSwitch, so one call updates all of them
     * in the next pass.
     */
    public void setSectionVisible(@Nullable java.lang.Boolean SectionVisible) {
        this.sectionVisible = SectionVisible;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    /**
     * Bit 0x100 is tested in mask 0x300 and updates mboundView1 only.
     */
    public void setSecondaryText(@Nullable java.lang.String SecondaryText) {
        this.secondaryText = SecondaryText;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given 0 local fields, so nothing is observed and this always returns
        // false.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing in one locked step consumes each bit in exactly one pass, and
            // bits set afterwards wait for the rebind their setter requested.
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        java.lang.String primaryText = this.primaryText;
        java.lang.Boolean primaryEnabled = this.primaryEnabled;
        // The false and 0 defaults hold only while the matching mask is clear, and the same masks
        // guard the writes below, so no view receives a default.
        boolean androidxDatabindingViewDataBindingSafeUnboxPrimaryEnabled = false;
        java.lang.String value = this.value;
        java.lang.Boolean secondaryEnabled = this.secondaryEnabled;
        boolean androidxDatabindingViewDataBindingSafeUnboxSecondaryEnabled = false;
        java.lang.String hint = this.hint;
        java.lang.Boolean sectionVisible = this.sectionVisible;
        boolean androidxDatabindingViewDataBindingSafeUnboxSectionVisible = false;
        int androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE = 0;
        java.lang.String secondaryText = this.secondaryText;
        if ((dirtyFlags & 0x202L) != 0) {
            // safeUnbox turns a null Boolean into false instead of throwing, so an unset
            // primaryEnabled leaves primarySwitch unchecked.
            androidxDatabindingViewDataBindingSafeUnboxPrimaryEnabled = androidx.databinding.ViewDataBinding.safeUnbox(primaryEnabled);
        }
        // For example, setSecondaryEnabled(true) leaves a copied mask of 0x20: 0x20 & 0x220 is
        // non-zero, so this unboxes true, while 0x20 & 0x202 is 0, so primarySwitch is left alone.
        if ((dirtyFlags & 0x220L) != 0) {
            androidxDatabindingViewDataBindingSafeUnboxSecondaryEnabled = androidx.databinding.ViewDataBinding.safeUnbox(secondaryEnabled);
        }
        // 0x280 is the sectionVisible bit 0x80 plus 0x200. With setSectionVisible(null) the mask
        // is 0x80 and safeUnbox yields false, so the group gets View.GONE and sectionSwitch is
        // unchecked; setSectionVisible(true) gives View.VISIBLE and a checked switch.
        if ((dirtyFlags & 0x280L) != 0) {
            androidxDatabindingViewDataBindingSafeUnboxSectionVisible = androidx.databinding.ViewDataBinding.safeUnbox(sectionVisible);
            dirtyFlags |= androidxDatabindingViewDataBindingSafeUnboxSectionVisible ? 0x800L : 0x400L;

            // Hidden rows use GONE rather than INVISIBLE, so they take no space in the layout.
            androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxSectionVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // This block has the same condition as the one above, so the value written here is always
        // the one just computed, never the default 0 (which equals View.VISIBLE).
        if ((dirtyFlags & 0x280L) != 0) {
            this.valueDivider.setVisibility(androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
            this.valueIcon.setVisibility(androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
            this.hintDivider.setVisibility(androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
            this.hintIcon.setVisibility(androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
            this.mboundView11.setVisibility(androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
            this.mboundView14.setVisibility(androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
            this.mboundView6.setVisibility(androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
            this.mboundView9.setVisibility(androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
            // sectionSwitch's checked state mirrors sectionVisible, and the adapter changes it
            // only when it differs from the current state.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.sectionSwitch, androidxDatabindingViewDataBindingSafeUnboxSectionVisible);
            this.valueLabel.setVisibility(androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
            this.hintLabel.setVisibility(androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
            this.sectionFooter.setVisibility(androidxDatabindingViewDataBindingSectionVisibleAndroidViewViewGONEAndroidViewViewVISIBLE);
        }
        // 0x300 is the secondaryText bit 0x100 plus 0x200.
        if ((dirtyFlags & 0x300L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, secondaryText);
        }
        // mboundView14 takes its text from value here and its visibility from sectionVisible
        // above, so a hidden row still receives updated text.
        if ((dirtyFlags & 0x204L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView14, value);
        }
        // 0x201 is the primaryText bit 0x1 plus the full-rebind bit.
        if ((dirtyFlags & 0x201L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, primaryText);
        }
        // 0x240 is the hint bit 0x40 plus 0x200. mboundView9 is also in the visibility group, so
        // its text updates while it is hidden.
        if ((dirtyFlags & 0x240L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, hint);
        }
        // Reuses the value unboxed under the same mask 0x220 above, so a null secondaryEnabled
        // shows as unchecked.
        if ((dirtyFlags & 0x220L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.secondarySwitch, androidxDatabindingViewDataBindingSafeUnboxSecondaryEnabled);
        }
        if ((dirtyFlags & 0x202L) != 0) {
            // Same pairing for primarySwitch, under mask 0x202.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.primarySwitch, androidxDatabindingViewDataBindingSafeUnboxPrimaryEnabled);
        }
    }
    /* flag mapping
        flag 0 (0x1L): primaryText
        flag 1 (0x2L): primaryEnabled
        flag 2 (0x4L): value
        flag 5 (0x20L): secondaryEnabled
        flag 6 (0x40L): hint
        flag 7 (0x80L): sectionVisible
        flag 8 (0x100L): secondaryText
        flag 9 (0x200L): invalidateAll
        flag 10 (0x400L): sectionVisible is false
        flag 11 (0x800L): sectionVisible is true
    flag mapping end*/
}
