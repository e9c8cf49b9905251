/*
 * Binds a group type selection screen in which one Integer mode decides which of two check icons
 * is visible. setSelectionMode, or setVariable with id 32, stores the value, sets dirty bit 0x1
 * and requests a rebind; executeBindings then takes the bits under the instance lock and sets both
 * icons' visibility. Mode 0 shows only the first icon, mode 1 only the second, and any other value
 * hides both; null unboxes to 0. The other views, including the title bar, are only resolved into
 * fields.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.beltadex.ant.R;

public class GroupTypeSelectionViewBindingImpl extends GroupTypeSelectionViewBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // One id comes from the R class and the rest are literal ids; together they send five
        // views to slots 3 to 7, while slots 0 to 2 come from layout tags.
        sViewsWithIds.put(R.id.view_title_action, 3);
        sViewsWithIds.put(2131298244, 4);
        sViewsWithIds.put(2131298529, 5);
        sViewsWithIds.put(2131297768, 6);
        sViewsWithIds.put(2131298516, 7);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public GroupTypeSelectionViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 8 covers slots 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public GroupTypeSelectionViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's parameter order: slot 2 is secondChoiceIcon and
        // slot 1 firstChoiceIcon, so a reordering in the base class must be mirrored here.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (com.beltadex.ant.ui.view.ImmersiveTitleBar) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The two icons carry bindings, so their lookup tags are cleared here.
        this.firstChoiceIcon.setTag(null);
        this.secondChoiceIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full-invalidate bit 0x2; with setSelectionMode's 0x1 it forms the mask 0x3 that
                // executeBindings tests.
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
        if (32 == variableId) {
            // A value under id 32 that is not an Integer throws ClassCastException.
            setSelectionMode((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelectionMode(@Nullable Integer selectionMode) {
        this.mSelectionMode = selectionMode;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies with the same id 32 that setVariable maps here.
        notifyPropertyChanged(32);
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
            dirtyFlags = mDirtyFlags;
            // Zeroing the bits inside the lock means a setter that runs during the pass queues the
            // next one instead of being lost.
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        int secondChoiceIconViewVISIBLEGONE = 0;
        java.lang.Integer selectionMode = mSelectionMode;
        int firstChoiceIconViewVISIBLEGONE = 0;
        int selectionModeSafeUnbox = 0;
        boolean selectionModeInt0 = false;
        boolean selectionModeInt1 = false;

        if ((dirtyFlags & 0x3L) != 0) {


                // safeUnbox maps null to 0, so an unset mode behaves like mode 0 and shows the
                // first icon.
                selectionModeSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(selectionMode);
                // The two tests exclude each other, so at most one icon is visible at a time.
                selectionModeInt0 = ((selectionModeSafeUnbox) == (0));
                selectionModeInt1 = ((selectionModeSafeUnbox) == (1));
            if((dirtyFlags & 0x3L) != 0) {
                if(selectionModeInt0) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(selectionModeInt1) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // Example: mode 1 gives first GONE and second VISIBLE; mode 2 gives both GONE;
                // null gives first VISIBLE and second GONE.
                firstChoiceIconViewVISIBLEGONE = ((selectionModeInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                secondChoiceIconViewVISIBLEGONE = ((selectionModeInt1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // Both icons are always written together, so neither keeps a visibility from an
            // earlier mode.
            this.firstChoiceIcon.setVisibility(firstChoiceIconViewVISIBLEGONE);
            this.secondChoiceIcon.setVisibility(secondChoiceIconViewVISIBLEGONE);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
