/*
 * Pushes eleven stored values into a layout's views. The constructor takes the views from a
 * 53-slot array that mapBindings fills using the static ID table. Most setters write a field of
 * GeneralViewBinding, set one bit in mDirtyFlags under the object's lock, then call
 * notifyPropertyChanged and requestRebind. executeBindings later takes and clears those bits and
 * updates only the views whose inputs changed. Boolean inputs become View visibility or a switch's
 * checked state, with null Booleans counting as false, and string inputs become TextView text.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.beltadex.ant.R;

public class GeneralViewBindingImpl extends GeneralViewBinding {
    /**
     * The layout includes no other layouts, so mapBindings gets null for them.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives views that carry no binding expression fixed slots 18 to 52 of the bindings array, so
     * mapBindings can place them by view ID; slots 0 to 17 hold the views that are found through
     * their binding tags.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot numbers must agree with the indexes the array constructor reads: the view with
        // R.id.view_title_action lands in bindings[18] and is passed to the base class as the
        // ImmersiveTitleBar.
        sViewsWithIds.put(R.id.view_title_action, 18);
        sViewsWithIds.put(2131297300, 19);
        sViewsWithIds.put(2131297293, 20);
        sViewsWithIds.put(2131298498, 21);
        sViewsWithIds.put(2131297294, 22);
        sViewsWithIds.put(2131298413, 23);
        sViewsWithIds.put(2131298533, 24);
        sViewsWithIds.put(2131298414, 25);
        sViewsWithIds.put(2131298852, 26);
        sViewsWithIds.put(2131297836, 27);
        sViewsWithIds.put(2131297826, 28);
        sViewsWithIds.put(2131297827, 29);
        sViewsWithIds.put(2131297828, 30);
        sViewsWithIds.put(2131297829, 31);
        sViewsWithIds.put(2131297830, 32);
        sViewsWithIds.put(2131297831, 33);
        sViewsWithIds.put(2131297832, 34);
        sViewsWithIds.put(2131297833, 35);
        sViewsWithIds.put(2131297834, 36);
        sViewsWithIds.put(2131296847, 37);
        sViewsWithIds.put(2131298490, 38);
        sViewsWithIds.put(2131298235, 39);
        sViewsWithIds.put(2131298528, 40);
        sViewsWithIds.put(2131298463, 41);
        sViewsWithIds.put(2131297557, 42);
        sViewsWithIds.put(2131298503, 43);
        sViewsWithIds.put(2131298455, 44);
        sViewsWithIds.put(2131297897, 45);
        sViewsWithIds.put(2131298521, 46);
        sViewsWithIds.put(2131297898, 47);
        sViewsWithIds.put(2131296766, 48);
        sViewsWithIds.put(2131298489, 49);
        sViewsWithIds.put(2131298846, 50);
        sViewsWithIds.put(2131298638, 51);
        sViewsWithIds.put(2131296511, 52);
    }
    /**
     * Dirty bits are 0x1 setHint, 0x4 setLabel, 0x8 setExpanded, 0x10 setExtraEnabled, 0x40
     * setHeaderVisible, 0x80 setSectionVisible, 0x100 setValue, 0x200 setSecondaryEnabled, 0x400
     * setSecondaryText and 0x800 rebind everything. The initial -1 holds until the constructor's
     * invalidateAll replaces it with 0x800.
     */
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;
    /**
     * Bound views that the base class does not hold; the number in each name is the view's index
     * in bindings, so mboundView13 is bindings[13].
     */
    @NonNull
    public final android.widget.TextView mboundView1;
    @NonNull
    public final android.widget.TextView mboundView11;
    @NonNull
    public final android.view.View mboundView13;
    @NonNull
    public final android.widget.TextView mboundView16;
    @NonNull
    public final android.widget.TextView mboundView2;
    @NonNull
    public final android.view.View mboundView8;

    /**
     * Resolves all 53 slots from root with the static tables, then hands the array to the other
     * constructor.
     */
    public GeneralViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 53, sIncludes, sViewsWithIds));
    }
    /**
     * localFieldCount is 0 because no observable fields are watched. Views go to the base class in
     * the order its constructor declares, and each cast must match the view's class in the layout
     * or a ClassCastException is thrown here.
     */
    public GeneralViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[52]
            , (android.view.View) bindings[48]
            , (android.view.View) bindings[37]
            , (android.view.View) bindings[20]
            , (android.widget.ImageView) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[3]
            , (android.view.View) bindings[14]
            , (android.widget.ImageView) bindings[17]
            , (android.view.View) bindings[9]
            , (android.widget.ImageView) bindings[12]
            , (android.view.View) bindings[42]
            , (android.widget.RadioButton) bindings[28]
            , (android.widget.RadioButton) bindings[29]
            , (android.widget.RadioButton) bindings[30]
            , (android.widget.RadioButton) bindings[31]
            , (android.widget.RadioButton) bindings[32]
            , (android.widget.RadioButton) bindings[33]
            , (android.widget.RadioButton) bindings[34]
            , (android.widget.RadioButton) bindings[35]
            , (android.widget.RadioButton) bindings[36]
            , (android.widget.RadioGroup) bindings[27]
            , (android.view.View) bindings[45]
            , (android.widget.ImageView) bindings[47]
            , (android.view.View) bindings[39]
            , (android.widget.Switch) bindings[7]
            , (android.widget.Switch) bindings[4]
            , (android.widget.Switch) bindings[6]
            , (android.widget.Switch) bindings[5]
            , (android.view.View) bindings[23]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[51]
            , (android.view.View) bindings[50]
            , (android.view.View) bindings[26]
            , (com.beltadex.ant.ui.view.ImmersiveTitleBar) bindings[18]
            );
        // Removes the binding tag from each view this class writes to, now that mapBindings has
        // used the tag to locate it.
        this.container.setTag(null);
        this.divider4.setTag(null);
        this.icon2.setTag(null);
        this.input.setTag(null);
        this.icon3.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView13 = (android.view.View) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView8 = (android.view.View) bindings[8];
        this.mboundView8.setTag(null);
        this.switch1.setTag(null);
        this.switch2.setTag(null);
        this.switch3.setTag(null);
        this.switch4.setTag(null);
        this.twoLinerListItem1.setTag(null);
        this.twoLinerListItem3.setTag(null);
        // setRootTag links root back to this binding, and invalidateAll makes the first pass fill
        // every view.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Every mask in executeBindings includes 0x800, so setting only that bit refreshes every view
     * on the next pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    /**
     * True from any setter or invalidateAll that set a bit until the next executeBindings clears
     * the bits.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable id to its setter and returns false for an unknown id so the caller knows
     * it was ignored; a value of the wrong type throws ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (83 == variableId) {
            setHint((java.lang.String) variable);
        }
        else if (7 == variableId) {
            setPrimaryEnabled((java.lang.Boolean) variable);
        }
        else if (53 == variableId) {
            setLabel((java.lang.String) variable);
        }
        else if (72 == variableId) {
            setExpanded((java.lang.Boolean) variable);
        }
        else if (22 == variableId) {
            setExtraEnabled((java.lang.Boolean) variable);
        }
        else if (14 == variableId) {
            setPrimaryText((java.lang.String) variable);
        }
        else if (77 == variableId) {
            setHeaderVisible((java.lang.Boolean) variable);
        }
        else if (24 == variableId) {
            setSectionVisible((java.lang.Boolean) variable);
        }
        else if (54 == variableId) {
            setValue((java.lang.String) variable);
        }
        else if (19 == variableId) {
            setSecondaryEnabled((java.lang.Boolean) variable);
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
     * The value goes into secondaryText, which executeBindings shows as the text of mboundView2
     * when bit 0x1 is set.
     */
    @Override
    public void setHint(@Nullable java.lang.String Hint) {
        this.secondaryText = Hint;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(83);
        super.requestRebind();
    }
    @Override
    public void setPrimaryEnabled(@Nullable java.lang.Boolean PrimaryEnabled) {
        this.extraEnabled = PrimaryEnabled;
    }
    /**
     * The value goes into hint, which becomes the text of mboundView16 under bit 0x4.
     */
    @Override
    public void setLabel(@Nullable java.lang.String Label) {
        this.hint = Label;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(53);
        super.requestRebind();
    }
    /**
     * The value goes into extraVisible, which sets switch4's checked state under bit 0x8.
     */
    @Override
    public void setExpanded(@Nullable java.lang.Boolean Expanded) {
        this.extraVisible = Expanded;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(72);
        super.requestRebind();
    }
    /**
     * The value goes into primaryEnabled, which sets switch3's checked state under bit 0x10.
     */
    @Override
    public void setExtraEnabled(@Nullable java.lang.Boolean ExtraEnabled) {
        this.primaryEnabled = ExtraEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }
    @Override
    public void setPrimaryText(@Nullable java.lang.String PrimaryText) {
        this.primaryText = PrimaryText;
    }
    /**
     * The value goes into expanded, which shows or hides container under bit 0x40.
     */
    public void setHeaderVisible(@Nullable java.lang.Boolean HeaderVisible) {
        this.expanded = HeaderVisible;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(77);
        super.requestRebind();
    }
    /**
     * The value goes into secondaryEnabled, which sets switch2's checked state under bit 0x80.
     */
    @Override
    public void setSectionVisible(@Nullable java.lang.Boolean SectionVisible) {
        this.secondaryEnabled = SectionVisible;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    /**
     * Drives the text of mboundView11 under bit 0x100.
     */
    @Override
    public void setValue(@Nullable java.lang.String Value) {
        this.value = Value;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(54);
        super.requestRebind();
    }
    /**
     * The value goes into sectionVisible, which under bit 0x200 shows or hides nine views and sets
     * switch1's checked state.
     */
    @Override
    public void setSecondaryEnabled(@Nullable java.lang.Boolean SecondaryEnabled) {
        this.sectionVisible = SecondaryEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }
    /**
     * The value goes into label, which becomes the text of mboundView1 under bit 0x400.
     */
    @Override
    public void setSecondaryText(@Nullable java.lang.String SecondaryText) {
        this.label = SecondaryText;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    /**
     * Always false: with no observed fields, no field change can call for a rebind.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Copies and zeroes mDirtyFlags inside the lock, so a setter that runs during this pass sets
     * fresh bits for the next pass and is not lost. Each field is read once into a local, and each
     * view is touched only when its own bit or 0x800 is set.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String hintPrefs = secondaryText;
        java.lang.String labelPrefs = hint;
        java.lang.Boolean expandedPrefs = extraVisible;
        java.lang.Boolean extraEnabledPrefs = primaryEnabled;
        java.lang.Boolean headerVisiblePrefs = expanded;
        java.lang.Boolean secondaryEnabledPrefs = secondaryEnabled;
        java.lang.String valuePrefs = value;
        java.lang.Boolean sectionVisiblePrefs = sectionVisible;
        java.lang.String secondaryTextPrefs = label;
        boolean expandedPrefs1 = false;
        boolean extraEnabledPrefs1 = false;
        boolean headerVisiblePrefs1 = false;
        int headerVisiblePrefsContainerAndroidViewViewVISIBLEViewGONE = 0;
        boolean secondaryEnabledPrefs1 = false;
        boolean sectionVisiblePrefs1 = false;
        int sectionVisiblePrefsViewVISIBLEViewGONE = 0;

        // Each mask is one setter's bit plus 0x800; for example, 0x808 means setExpanded was
        // called or everything was invalidated. safeUnbox turns a null Boolean into false, so
        // clearing the value unchecks the switch.
        if ((dirtyFlags & 0x808L) != 0) {
            // read expanded
            expandedPrefs1 = androidx.databinding.ViewDataBinding.safeUnbox(expandedPrefs);
        }
        if ((dirtyFlags & 0x810L) != 0) {
            // read extraEnabled
            extraEnabledPrefs1 = androidx.databinding.ViewDataBinding.safeUnbox(extraEnabledPrefs);
        }
        // headerVisiblePrefs comes from the expanded field that setHeaderVisible writes. True
        // gives container View.VISIBLE; false or null gives View.GONE.
        if ((dirtyFlags & 0x840L) != 0) {
            // read headerVisible
            headerVisiblePrefs1 = androidx.databinding.ViewDataBinding.safeUnbox(headerVisiblePrefs);
        // Bits 0x1000 and 0x2000 only record, on the local copy, which branch was taken; nothing
        // later in this method reads them.
        if((dirtyFlags & 0x840L) != 0) {
            if(headerVisiblePrefs1) {
                    dirtyFlags |= 0x2000L;
            }
            else {
                    dirtyFlags |= 0x1000L;
            }
        }


        // read headerVisible ? View.VISIBLE : View.GONE
        headerVisiblePrefsContainerAndroidViewViewVISIBLEViewGONE = ((headerVisiblePrefs1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x880L) != 0) {
            // read secondaryEnabled
            secondaryEnabledPrefs1 = androidx.databinding.ViewDataBinding.safeUnbox(secondaryEnabledPrefs);
        }
        // sectionVisible, written by setSecondaryEnabled, is unboxed once and reused for nine
        // visibilities and switch1. Example: setSecondaryEnabled(null) sets 0x200, 0x200 & 0xa00
        // is non-zero and null unboxes to false, so those nine views become GONE and switch1 is
        // unchecked.
        if ((dirtyFlags & 0xa00L) != 0) {
            // read sectionVisible
            sectionVisiblePrefs1 = androidx.databinding.ViewDataBinding.safeUnbox(sectionVisiblePrefs);
        if((dirtyFlags & 0xa00L) != 0) {
            if(sectionVisiblePrefs1) {
                    dirtyFlags |= 0x8000L;
            }
            else {
                    dirtyFlags |= 0x4000L;
            }
        }


        // read sectionVisible ? View.VISIBLE : View.GONE
        sectionVisiblePrefsViewVISIBLEViewGONE = ((sectionVisiblePrefs1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Views are written only after every value is computed, and each write uses the mask its
        // value was computed under. A skipped compute block therefore never writes its default of
        // 0, which equals View.VISIBLE.
        if ((dirtyFlags & 0x840L) != 0) {

            this.container.setVisibility(headerVisiblePrefsContainerAndroidViewViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xa00L) != 0) {

            this.divider4.setVisibility(sectionVisiblePrefsViewVISIBLEViewGONE);
            this.icon2.setVisibility(sectionVisiblePrefsViewVISIBLEViewGONE);
            this.input.setVisibility(sectionVisiblePrefsViewVISIBLEViewGONE);
            this.icon3.setVisibility(sectionVisiblePrefsViewVISIBLEViewGONE);
            this.mboundView13.setVisibility(sectionVisiblePrefsViewVISIBLEViewGONE);
            this.mboundView16.setVisibility(sectionVisiblePrefsViewVISIBLEViewGONE);
            this.mboundView8.setVisibility(sectionVisiblePrefsViewVISIBLEViewGONE);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switch1, sectionVisiblePrefs1);
            this.twoLinerListItem1.setVisibility(sectionVisiblePrefsViewVISIBLEViewGONE);
            this.twoLinerListItem3.setVisibility(sectionVisiblePrefsViewVISIBLEViewGONE);
        }
        // Mask 0xc00 is setSecondaryText's 0x400 plus 0x800.
        if ((dirtyFlags & 0xc00L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, secondaryTextPrefs);
        }
        if ((dirtyFlags & 0x900L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView11, valuePrefs);
        }
        // labelPrefs holds the hint field that setLabel writes.
        if ((dirtyFlags & 0x804L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView16, labelPrefs);
        }
        // hintPrefs holds the secondaryText field that setHint writes.
        if ((dirtyFlags & 0x801L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, hintPrefs);
        }
        if ((dirtyFlags & 0x880L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switch2, secondaryEnabledPrefs1);
        }
        if ((dirtyFlags & 0x810L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switch3, extraEnabledPrefs1);
        }
        if ((dirtyFlags & 0x808L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switch4, expandedPrefs1);
        }
    }
}
