/*
 * Binds a title, value, description and checked flag to the text of six TextViews in a settings
 * screen. Setters store the value, set one dirty bit under the lock, notify the property id and
 * request a rebind. executeBindings takes and clears the bits, picks label strings from resources
 * according to whether the title or description is empty and whether checked is true, and writes
 * only the views whose masks match. The constructor maps seventeen slots from the root and calls
 * invalidateAll, so the first pass fills every bound view.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class AccountSettingsViewBindingImpl extends AccountSettingsViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    public static final android.util.SparseIntArray viewIdToIndex = new android.util.SparseIntArray();
    static {
        // Ten view ids fill slots 7 to 16; slots 0 to 6 are the seven views whose tags the
        // constructor clears.
        viewIdToIndex.put(2131298468, 7);
        viewIdToIndex.put(2131297802, 8);
        viewIdToIndex.put(2131297742, 9);
        viewIdToIndex.put(2131297741, 10);
        viewIdToIndex.put(2131296858, 11);
        viewIdToIndex.put(2131296857, 12);
        viewIdToIndex.put(2131298201, 13);
        viewIdToIndex.put(2131298527, 14);
        viewIdToIndex.put(2131298200, 15);
        viewIdToIndex.put(2131296512, 16);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final android.widget.TextView detailText;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final android.widget.TextView valueText;

    public AccountSettingsViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 covers slot indices 0 to 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, includedLayouts, viewIdToIndex));
    }
    public AccountSettingsViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The thirteen casts must follow the superclass parameter order, not the slot order; slots
        // 0, 3, 5 and 6 are kept in this class instead.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageView) bindings[12]
            , (android.view.View) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[8]
            , (android.widget.ImageView) bindings[15]
            , (android.view.View) bindings[13]
            , (com.beltadex.ant.ui.view.ImmersiveTitleBar) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[14]
            );
        this.titleLabelText.setTag(null);
        this.descriptionLabelText.setTag(null);
        this.checkedStatusText.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.detailText = (android.widget.TextView) bindings[3];
        this.detailText.setTag(null);
        this.titleText = (android.widget.TextView) bindings[5];
        this.titleText.setTag(null);
        this.valueText = (android.widget.TextView) bindings[6];
        this.valueText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 appears in every mask in executeBindings, so the pass after construction
                // sets all six text views once.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only bits 0x1 to 0x10 reach mDirtyFlags; the label-choice bits are set on
            // executeBindings' local copy.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 25, 21, 58 and 62 must match those in the setters' notifyPropertyChanged calls, and
        // any other id returns false. A Boolean passed for the title, or a String for checked,
        // fails the cast with ClassCastException.
        boolean variableSet = true;
        if (25 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (21 == variableId) {
            setValue((java.lang.String) variable);
        }
        else if (58 == variableId) {
            setDescription((java.lang.String) variable);
        }
        else if (62 == variableId) {
            setChecked((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        // No equality check is made, so storing the same title again still marks bit 0x1 and
        // rewrites both titleText and titleLabelText.
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setValue(@Nullable java.lang.String Value) {
        // Bit 0x2 feeds only valueText, with no label choice.
        this.mValue = Value;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setDescription(@Nullable java.lang.String Description) {
        this.mDescription = Description;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }
    @Override
    public void setChecked(@Nullable java.lang.Boolean Checked) {
        // A null is stored as given; safeUnbox turns it into false only when executeBindings reads
        // it.
        this.mChecked = Checked;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and clearing under one lock lets a setter that races with this pass set a fresh
        // bit for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = mTitle;
        java.lang.String value = mValue;
        java.lang.String description = mDescription;
        java.lang.Boolean checked = mChecked;
        java.lang.String androidDatabindingEmptyTitle = null;
        boolean titleEmpty = false;
        java.lang.String synchronizationTitleActivityTitleSynchronizedMessageDescription = null;
        boolean androidUtilTextUtilsIsEmptyDescription = false;
        java.lang.String androidXDatabindingCheckedAdministratedToEveryoneEveryoneBoolean0AdministratedToEveryoneOnlyWhenInChat = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxChecked = false;

        // "".equals(title) is false for null, so a null title picks the same label as a non-empty
        // one; only the exact empty string picks the first resource string. Example: with a null
        // title, titleText gets null and titleLabelText gets the second string.
        if ((dirtyFlags & 0x11L) != 0) {



                    // read "".equals(title)
                    titleEmpty = "".equals(title);
                if((dirtyFlags & 0x11L) != 0) {
                    if(titleEmpty) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // pick the label text by whether the title is empty
                androidDatabindingEmptyTitle = ((titleEmpty) ? (titleLabelText.getResources().getString(2131821376)) : (titleLabelText.getResources().getString(2131821452)));
        }
        // TextUtils.isEmpty counts null as empty, so null and "" both pick the first string for
        // descriptionLabelText, unlike the title test above, where null counts as not empty.
        if ((dirtyFlags & 0x14L) != 0) {



                    // read android.text.TextUtils.isEmpty(description)
                    androidUtilTextUtilsIsEmptyDescription = android.text.TextUtils.isEmpty(description);
                if((dirtyFlags & 0x14L) != 0) {
                    if(androidUtilTextUtilsIsEmptyDescription) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // pick the label text by whether the description is empty
                synchronizationTitleActivityTitleSynchronizedMessageDescription = ((androidUtilTextUtilsIsEmptyDescription) ? (descriptionLabelText.getResources().getString(2131821380)) : (descriptionLabelText.getResources().getString(2131822284)));
        }
        // safeUnbox maps null to false, so a checked value that was never set shows the second
        // status string.
        if ((dirtyFlags & 0x18L) != 0) {



                    // read androidx.databinding.ViewDataBinding.safeUnbox(checked)
                    androidxDatabindingViewDataBindingSafeUnboxChecked = androidx.databinding.ViewDataBinding.safeUnbox(checked);
                if((dirtyFlags & 0x18L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxChecked) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // pick the status text by the checked state
                androidXDatabindingCheckedAdministratedToEveryoneEveryoneBoolean0AdministratedToEveryoneOnlyWhenInChat = ((androidxDatabindingViewDataBindingSafeUnboxChecked) ? (checkedStatusText.getResources().getString(2131822798)) : (checkedStatusText.getResources().getString(2131822921)));
        }
        // Each write block uses the same mask as the block that chose its label, so a label view
        // is never written with its null default from a skipped block.
        if ((dirtyFlags & 0x14L) != 0) {

            // detailText shows the raw description even when it is null or empty, while
            // descriptionLabelText gets the chosen label.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailText, description);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionLabelText, synchronizationTitleActivityTitleSynchronizedMessageDescription);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, title);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleLabelText, androidDatabindingEmptyTitle);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            // valueText takes the value as given; no value block computes anything for it.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.valueText, value);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.checkedStatusText, androidXDatabindingCheckedAdministratedToEveryoneEveryoneBoolean0AdministratedToEveryoneOnlyWhenInChat);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): value
        flag 2 (0x4L): description
        flag 3 (0x8L): checked
        flag 4 (0x10L): invalidate all
        flag 5 (0x20L): safeUnbox(checked) is false
        flag 6 (0x40L): safeUnbox(checked) is true
        flag 7 (0x80L): TextUtils.isEmpty(description) is false
        flag 8 (0x100L): TextUtils.isEmpty(description) is true
        flag 9 (0x200L): title is not empty
        flag 10 (0x400L): title is empty
    flag mapping end*/
}
