/*
 * Binds a description text and four on/off values to a settings screen with four Switch views,
 * using Android data binding. Each setter records its value, sets a bit in mDirtyFlags and
 * requests a rebind. executeBindings copies and clears the bits under the object's lock, unboxes
 * only the switch values whose bits are set, and pushes each one to its Switch through
 * CompoundButtonBindingAdapter.setChecked. Bit 0x20 means a full refresh and appears in every
 * mask, so the invalidateAll call in the constructor makes the next pass set all five views.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public class NoticeVoiceSettingViewBindingImpl extends NoticeVoiceSettingViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The first entry uses a named resource and the rest use raw ids. All of them land in
        // slots 6 to 24 of the bindings array, while slots 0 to 5 hold the tagged views set up in
        // the constructor.
        sViewsWithIds.put(R.id.view_title_action, 6);
        sViewsWithIds.put(2131297603, 7);
        sViewsWithIds.put(2131298506, 8);
        sViewsWithIds.put(2131297741, 9);
        sViewsWithIds.put(2131297766, 10);
        sViewsWithIds.put(2131298515, 11);
        sViewsWithIds.put(2131298457, 12);
        sViewsWithIds.put(2131297767, 13);
        sViewsWithIds.put(2131298452, 14);
        sViewsWithIds.put(2131297602, 15);
        sViewsWithIds.put(2131298505, 16);
        sViewsWithIds.put(2131298924, 17);
        sViewsWithIds.put(2131298539, 18);
        sViewsWithIds.put(2131298460, 19);
        sViewsWithIds.put(2131298264, 20);
        sViewsWithIds.put(2131298530, 21);
        sViewsWithIds.put(2131298862, 22);
        sViewsWithIds.put(2131298538, 23);
        sViewsWithIds.put(2131296510, 24);
    }
    @NonNull
    public final ConstraintLayout mboundView0;
    @NonNull
    public final TextView mboundView1;

    public NoticeVoiceSettingViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Requests 25 slots: the highest index read below, 24, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    public NoticeVoiceSettingViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed, so onFieldChange never has a change
        // to handle.
        super(bindingComponent, root, 0
            , (TextView) bindings[24]
            , (View) bindings[15]
            , (View) bindings[7]
            , (ImageView) bindings[9]
            , (View) bindings[10]
            , (ImageView) bindings[13]
            , (View) bindings[20]
            , (Switch) bindings[2]
            , (Switch) bindings[4]
            , (Switch) bindings[5]
            , (Switch) bindings[3]
            , (TextView) bindings[14]
            , (TextView) bindings[12]
            , (TextView) bindings[19]
            , (TextView) bindings[16]
            , (TextView) bindings[8]
            , (TextView) bindings[11]
            , (TextView) bindings[21]
            , (TextView) bindings[23]
            , (TextView) bindings[18]
            , (View) bindings[22]
            , (ImmersiveTitleBar) bindings[6]
            , (View) bindings[17]
            );
        // The only tagged views are the root, the description text and the four switches. Their
        // tags are cleared once mapBindings has placed them in the array.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.switchGs.setTag(null);
        this.switchHs.setTag(null);
        this.switchIs.setTag(null);
        this.switchs.setTag(null);
        setRootTag(root);
        // Runs after the field initializer has set all bits, and replaces them with the
        // full-refresh bit 0x20.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwriting instead of OR-ing loses no pending update, because 0x20 is part of
                // every mask in executeBindings.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Checked under the same lock the setters use, so a bit set by a setter on another thread
        // is seen here.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids are tested in the order 2, 4, 3, 59, 1. Each is forwarded to the setter that reports
        // the same id to notifyPropertyChanged. Any other id returns false and changes nothing.
        boolean variableSet = true;
        if (2 == variableId) {
            setSwitchH((java.lang.Boolean) variable);
        }
        else if (4 == variableId) {
            setSwitchJ((java.lang.Boolean) variable);
        }
        else if (3 == variableId) {
            setSwitchI((java.lang.Boolean) variable);
        }
        else if (59 == variableId) {
            setDescription((java.lang.String) variable);
        }
        else if (1 == variableId) {
            setSwitchK((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSwitchH(@Nullable java.lang.Boolean SwitchH) {
        // Every setter stores its value, sets its own bit under the lock, notifies listeners and
        // then requests a rebind. The bit is therefore in place before the rebind runs.
        this.mSwitchH = SwitchH;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setSwitchJ(@Nullable java.lang.Boolean SwitchJ) {
        this.mSwitchJ = SwitchJ;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setSwitchI(@Nullable java.lang.Boolean SwitchI) {
        this.mSwitchI = SwitchI;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setDescription(@Nullable java.lang.String Description) {
        this.mDescription = Description;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(59);
        super.requestRebind();
    }
    @Override
    public void setSwitchK(@Nullable java.lang.Boolean SwitchK) {
        this.mSwitchK = SwitchK;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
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
            // Taking and clearing the flags together means a setter that runs during this pass
            // sets a new bit and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean switchH = mSwitchH;
        java.lang.Boolean switchJ = mSwitchJ;
        java.lang.Boolean switchI = mSwitchI;
        java.lang.String description = mDescription;
        java.lang.Boolean switchK = mSwitchK;

        // These false defaults are kept only when the matching mask fails, and in that case the
        // switch that would read them is skipped.
        boolean switchHBoolean = false;
        boolean switchJBoolean = false;
        boolean switchIBoolean = false;
        boolean switchKBoolean = false;

        // For example, after setSwitchJ(true) the flags are 0x2. Only the 0x22 tests pass, so
        // switchJ unboxes to true and only switchIs is checked. A null switchJ would unbox to
        // false and uncheck it.
        if ((dirtyFlags & 0x21L) != 0) {
            switchHBoolean = ViewDataBinding.safeUnbox(switchH);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            switchJBoolean = ViewDataBinding.safeUnbox(switchJ);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            switchIBoolean = ViewDataBinding.safeUnbox(switchI);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            switchKBoolean = ViewDataBinding.safeUnbox(switchK);
        }
        // The description has its own bit, 0x8, so changing it never touches the checked state of
        // any switch.
        if ((dirtyFlags & 0x28L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, description);
        }
        // The pairing is switchH to switchGs, switchI to switchHs, switchJ to switchIs and switchK
        // to switchs. Keep this in mind when renaming either side.
        if ((dirtyFlags & 0x21L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchGs, switchHBoolean);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchHs, switchIBoolean);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchIs, switchJBoolean);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.switchs, switchKBoolean);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): switchH
        flag 1 (0x2L): switchJ
        flag 2 (0x4L): switchI
        flag 3 (0x8L): description
        flag 4 (0x10L): switchK
        flag 5 (0x20L): null
      flag mapping end*/
}
