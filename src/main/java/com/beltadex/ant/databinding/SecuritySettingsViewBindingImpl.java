/*
 * Binds a security settings screen to five `Boolean` switch states and one description string.
 * Each setter stores its value, sets its own bit (0x1 to 0x20) and requests a rebind.
 * `executeBindings` unboxes only the dirty switch values, treating null as off, and then applies
 * them with the description. Of the 46 array slots, slot 0 is the root, slot 1 the description
 * text, slots 2 to 6 the switches, and slots 7 to 45 come from the id table.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.beltadex.ant.R;

public class SecuritySettingsViewBindingImpl extends SecuritySettingsViewBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each id-to-slot pair decides where `mapBindings` puts an untagged view. The constructor's
     * `bindings[n]` casts rely on these slot numbers, so both must change together.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.view_title_action, 7);
        sViewsWithIds.put(2131297300, 8);
        sViewsWithIds.put(2131298742, 9);
        sViewsWithIds.put(2131296982, 10);
        sViewsWithIds.put(2131298493, 11);
        sViewsWithIds.put(2131297737, 12);
        sViewsWithIds.put(2131298513, 13);
        sViewsWithIds.put(2131296478, 14);
        sViewsWithIds.put(2131298479, 15);
        sViewsWithIds.put(2131297741, 16);
        sViewsWithIds.put(2131297298, 17);
        sViewsWithIds.put(2131298499, 18);
        sViewsWithIds.put(2131298768, 19);
        sViewsWithIds.put(2131297790, 20);
        sViewsWithIds.put(2131298518, 21);
        sViewsWithIds.put(2131296857, 22);
        sViewsWithIds.put(2131298830, 23);
        sViewsWithIds.put(2131298537, 24);
        sViewsWithIds.put(2131298831, 25);
        sViewsWithIds.put(2131297773, 26);
        sViewsWithIds.put(2131298517, 27);
        sViewsWithIds.put(2131298458, 28);
        sViewsWithIds.put(2131297774, 29);
        sViewsWithIds.put(2131297557, 30);
        sViewsWithIds.put(2131298503, 31);
        sViewsWithIds.put(2131298455, 32);
        sViewsWithIds.put(2131298126, 33);
        sViewsWithIds.put(2131298525, 34);
        sViewsWithIds.put(2131298462, 35);
        sViewsWithIds.put(2131297924, 36);
        sViewsWithIds.put(2131298522, 37);
        sViewsWithIds.put(2131298459, 38);
        sViewsWithIds.put(2131298125, 39);
        sViewsWithIds.put(2131298524, 40);
        sViewsWithIds.put(2131298461, 41);
        sViewsWithIds.put(2131297184, 42);
        sViewsWithIds.put(2131298495, 43);
        sViewsWithIds.put(2131298454, 44);
        sViewsWithIds.put(2131296514, 45);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final TextView mboundView1;

    public SecuritySettingsViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 46 equals the highest slot in the id table (45) plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    public SecuritySettingsViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable slots, since all inputs are plain `Boolean`s and a `String` that reach the
        // views only through setters.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[14]
            , (android.widget.TextView) bindings[45]
            , (android.widget.ImageView) bindings[22]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[42]
            , (android.view.View) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.view.View) bindings[30]
            , (android.view.View) bindings[12]
            , (android.widget.ImageView) bindings[16]
            , (android.view.View) bindings[26]
            , (android.widget.ImageView) bindings[29]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[36]
            , (android.view.View) bindings[33]
            , (android.view.View) bindings[39]
            , (android.widget.Switch) bindings[6]
            , (android.widget.Switch) bindings[2]
            , (android.widget.Switch) bindings[4]
            , (android.widget.Switch) bindings[3]
            , (android.widget.Switch) bindings[5]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[19]
            , (android.view.View) bindings[23]
            , (android.widget.ImageView) bindings[25]
            , (com.beltadex.ant.ui.view.ImmersiveTitleBar) bindings[7]
            );
        // Slots 0 and 1 are kept here because the base class has no field for them; slot 1
        // receives the description.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        // The five switches and the slot-1 text view are the only views with bound values, so only
        // their mapping tags are cleared.
        this.notificationsSwitch.setTag(null);
        this.autoLockSwitch.setTag(null);
        this.biometricSwitch.setTag(null);
        this.pinSwitch.setTag(null);
        this.screenshotSwitch.setTag(null);
        setRootTag(root);
        // The all-ones field initializer is overwritten here with 0x40, the invalidate-all bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 appears in every mask in `executeBindings`, so each switch and the
                // description are reapplied.
                mDirtyFlags = 0x40L;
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
        // Ids 23, 64, 48, 67, 68 and 30 select the five switch values and the description; any
        // other id returns false.
        if (23 == variableId) {
            setAutoLockEnabled((java.lang.Boolean) variable);
        }
        else if (64 == variableId) {
            setBiometricEnabled((java.lang.Boolean) variable);
        }
        else if (48 == variableId) {
            setNotificationsEnabled((java.lang.Boolean) variable);
        }
        else if (67 == variableId) {
            setPinEnabled((java.lang.Boolean) variable);
        }
        else if (68 == variableId) {
            setScreenshotEnabled((java.lang.Boolean) variable);
        }
        else if (30 == variableId) {
            setDescription((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAutoLockEnabled(@Nullable java.lang.Boolean AutoLockEnabled) {
        this.mAutoLockEnabled = AutoLockEnabled;
        synchronized(this) {
            // Bit 0x1 appears only in mask 0x41, so only the auto-lock switch is reapplied.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Override
    public void setBiometricEnabled(@Nullable java.lang.Boolean BiometricEnabled) {
        this.mBiometricEnabled = BiometricEnabled;
        synchronized(this) {
            // Bit 0x2 appears only in mask 0x42, so only the biometric switch is reapplied.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(64);
        super.requestRebind();
    }
    @Override
    public void setNotificationsEnabled(@Nullable java.lang.Boolean NotificationsEnabled) {
        this.mNotificationsEnabled = NotificationsEnabled;
        synchronized(this) {
            // Bit 0x4 appears only in mask 0x44, so only the notifications switch is reapplied.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setPinEnabled(@Nullable java.lang.Boolean PinEnabled) {
        this.mPinEnabled = PinEnabled;
        synchronized(this) {
            // Bit 0x8 appears only in mask 0x48, so only the PIN switch is reapplied.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(67);
        super.requestRebind();
    }
    @Override
    public void setScreenshotEnabled(@Nullable java.lang.Boolean ScreenshotEnabled) {
        this.mScreenshotEnabled = ScreenshotEnabled;
        synchronized(this) {
            // Bit 0x10 appears only in mask 0x50, so only the screenshot switch is reapplied.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(68);
        super.requestRebind();
    }
    @Override
    public void setDescription(@Nullable java.lang.String Description) {
        this.mDescription = Description;
        synchronized(this) {
            // Bit 0x20 appears only in mask 0x60, so only the description text is reapplied.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no registered observables, there are no field changes to react to.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset under the lock so a setter running during this pass leaves its
            // bit for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean notificationsEnabled = mNotificationsEnabled;
        java.lang.String description = mDescription;
        java.lang.Boolean autoLockEnabled = mAutoLockEnabled;
        java.lang.Boolean biometricEnabled = mBiometricEnabled;
        java.lang.Boolean pinEnabled = mPinEnabled;
        java.lang.Boolean screenshotEnabled = mScreenshotEnabled;
        // Each primitive defaults to false, so a null `Boolean` or a clean flag leaves its value
        // off. Values from clean flags are never applied, because the apply blocks use the same
        // masks.
        boolean notificationsEnabledBoolean = false;
        boolean autoLockEnabledBoolean = false;
        boolean biometricEnabledBoolean = false;
        boolean pinEnabledBoolean = false;
        boolean screenshotEnabledBoolean1 = false;

        // Example: `setNotificationsEnabled(null)` gives flags 0x4. The null check leaves
        // `notificationsEnabledBoolean` false, and the matching block below unchecks the
        // notifications switch.
        if ((dirtyFlags & 0x44L) != 0) {
                if (notificationsEnabled != null) {
                    // read notificationsEnabled.booleanValue()
                    notificationsEnabledBoolean = notificationsEnabled.booleanValue();
                }
        }
        if ((dirtyFlags & 0x41L) != 0) {
                if (autoLockEnabled != null) {
                    // read autoLockEnabled.booleanValue()
                    autoLockEnabledBoolean = autoLockEnabled.booleanValue();
                }
        }
        if ((dirtyFlags & 0x42L) != 0) {
                if (biometricEnabled != null) {
                    // read biometricEnabled.booleanValue()
                    biometricEnabledBoolean = biometricEnabled.booleanValue();
                }
        }
        if ((dirtyFlags & 0x48L) != 0) {
                if (pinEnabled != null) {
                    // read pinEnabled.booleanValue()
                    pinEnabledBoolean = pinEnabled.booleanValue();
                }
        }
        if ((dirtyFlags & 0x50L) != 0) {
                if (screenshotEnabled != null) {
                    // read screenshotEnabled.booleanValue()
                    screenshotEnabledBoolean1 = screenshotEnabled.booleanValue();
                }
        }
        // Checked by bit 0x20 or invalidate-all; `description` is passed on even when null.
        if ((dirtyFlags & 0x60L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, description);
        }
        if ((dirtyFlags & 0x44L) != 0) {

            // `setChecked` here changes the switch state directly, whether the user moved it or
            // not, when this flag is set.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.notificationsSwitch, notificationsEnabledBoolean);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.autoLockSwitch, autoLockEnabledBoolean);
        }
        if ((dirtyFlags & 0x42L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.biometricSwitch, biometricEnabledBoolean);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.pinSwitch, pinEnabledBoolean);
        }
        if ((dirtyFlags & 0x50L) != 0) {

            // The local ends in 1, but it is the only screenshot value in this method and uses the
            // same 0x50 mask as the read above.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.screenshotSwitch, screenshotEnabledBoolean1);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): autoLockEnabled
        flag 1 (0x2L): biometricEnabled
        flag 2 (0x4L): notificationsEnabled
        flag 3 (0x8L): pinEnabled
        flag 4 (0x10L): screenshotEnabled
        flag 5 (0x20L): description
        flag 6 (0x40L): invalidate all
    flag mapping end*/
}
