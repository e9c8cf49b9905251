/*
 * Binds a map location layout made of a ConstraintLayout root, two icons and two included layouts
 * that keep their own child bindings. The parent has no variables of its own: invalidateAll,
 * hasPendingBindings and setLifecycleOwner each pass through to both children, and executeBindings
 * only clears the parent's bits and then runs each child's pending work. onFieldChange turns a
 * whole-binding change in a child into a parent dirty bit, 0x1 for the navigate selection and 0x2
 * for the map info.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GmapLocationViewBindingImpl extends GmapLocationViewBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots: root 0, the two includes 1 and 2, and the two id-only icons 3 and 4.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        // Both includes sit directly under slot 0; each layout name is paired, by position, with
        // its slot and its layout resource.
        sIncludes.setIncludes(0, 
            new String[] {"layout_map_view_info", "layout_map_navigate_client_selection"},
            new int[] {1, 2},
            new int[] {2131493352, 2131493351});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131297047, 3);
        sViewsWithIds.put(2131297045, 4);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public GmapLocationViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings inflates the included layouts into child bindings and puts them in slots 1
        // and 2, which the constructor casts to the child binding types.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public GmapLocationViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2 matches the two cases in onFieldChange; slot 4 becomes locationIcon
        // and slot 3 zoomIcon, following the base constructor's parameter order.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (com.beltadex.ant.databinding.LayoutMapViewInfoBinding) bindings[1]
            , (com.beltadex.ant.databinding.NavigateClientSelectionLayoutBinding) bindings[2]
            );
        // Registers the child with this binding so the child's changes are reported back to the
        // parent.
        setContainedBinding(this.mapViewInfo);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.navigateSelection);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full-invalidate bit 0x4, set apart from the child bits 0x1 and 0x2.
                mDirtyFlags = 0x4L;
        }
        // Cascades so each included layout also rebinds from scratch.
        mapViewInfo.invalidateAll();
        navigateSelection.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The parent counts as pending if it or any child has work.
        if (mapViewInfo.hasPendingBindings()) {
            return true;
        }
        if (navigateSelection.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for every id without storing anything, since the base class declares no
            // variables.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Each child gets the same owner, so the parent and included layouts observe on one
        // lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        mapViewInfo.setLifecycleOwner(lifecycleOwner);
        navigateSelection.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the navigate selection and slot 1 the map info; any other id returns
            // false.
            case 0 :
                return onChangeNavigateSelection((com.beltadex.ant.databinding.NavigateClientSelectionLayoutBinding) object, fieldId);
            case 1 :
                return onChangeMapViewInfo((com.beltadex.ant.databinding.LayoutMapViewInfoBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeNavigateSelection(com.beltadex.ant.databinding.NavigateClientSelectionLayoutBinding NavigateSelection, int fieldId) {
        // field id 0 stands for a change of the whole included binding
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeMapViewInfo(com.beltadex.ant.databinding.LayoutMapViewInfoBinding MapViewInfo, int fieldId) {
        // A fieldId other than 0 is a single-property change in the child and is ignored here.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // The bits are cleared without being read, because nothing in the parent depends on
            // them.
            mDirtyFlags = 0;
        }
        // executeBindingsOn runs the child's pending bindings now, in the same pass as the parent.
        com.beltadex.ant.databinding.LayoutMapViewInfoBinding.executeBindingsOn(mapViewInfo);
        com.beltadex.ant.databinding.NavigateClientSelectionLayoutBinding.executeBindingsOn(navigateSelection);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
