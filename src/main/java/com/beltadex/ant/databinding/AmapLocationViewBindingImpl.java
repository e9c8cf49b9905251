/*
 * Ties a map screen's root layout to two included layouts whose bindings it holds and forwards to.
 * The constructor maps five slots, with slots 1 and 2 filled by the included layouts, registers
 * both as contained bindings and queues a first pass. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each pass through to both children, and onFieldChange
 * turns a whole-object change in either child into a dirty bit here. No view in this class takes a
 * bound value of its own.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public class AmapLocationViewBindingImpl extends AmapLocationViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final android.util.SparseIntArray viewIdToIndex;
    static {
        // Slot 0, the root, includes two layouts whose bindings go to slots 1 and 2, paired in
        // order with the two layout names and the two layout ids; the 5 must match the slot count
        // given to mapBindings.
        includedLayouts = new ViewDataBinding.IncludedLayouts(5);
        includedLayouts.setIncludes(0, 
            new String[] {"layout_map_view_info", "layout_map_navigate_client_selection"},
            new int[] {1, 2},
            new int[] {2131493352, 2131493351});
        viewIdToIndex = new android.util.SparseIntArray();
        // These ids fill slots 3 and 4, which the constructor casts to MapView and ImageView.
        viewIdToIndex.put(2131297496, 3);
        viewIdToIndex.put(2131297045, 4);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public AmapLocationViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIdToIndex));
    }
    public AmapLocationViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of local fields, ids 0 and 1, that onFieldChange routes to the two child
        // bindings.
        super(bindingComponent, root, 2
            , (android.widget.ImageView) bindings[4]
            , (com.beltadex.ant.databinding.LayoutMapViewInfoBinding) bindings[1]
            , (com.amap.api.maps.MapView) bindings[3]
            , (com.beltadex.ant.databinding.NavigateClientSelectionLayoutBinding) bindings[2]
            );
        setContainedBinding(this.mapViewInfoLayout);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setContainedBinding(this.navigateClientSelectionLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // The cascade makes the first pass also fill both included layouts.
        mapViewInfoLayout.invalidateAll();
        navigateClientSelectionLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Children are asked only when this binding has no bits set; pending work in either child
        // makes the whole screen pending.
        if (mapViewInfoLayout.hasPendingBindings()) {
            return true;
        }
        if (navigateClientSelectionLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so both children get the same owner as this binding.
        mapViewInfoLayout.setLifecycleOwner(lifecycleOwner);
        navigateClientSelectionLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is navigateClientSelectionLayout and 1 is mapViewInfoLayout, matching bits
        // 0x1 and 0x2; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeNavigateClientSelection((com.beltadex.ant.databinding.NavigateClientSelectionLayoutBinding) object, fieldId);
            case 1 :
                return onChangeMapViewInfo((com.beltadex.ant.databinding.LayoutMapViewInfoBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 sets the bit and returns true; a change reported for a single property of the
     * child returns false and leaves this binding's flags unchanged.
     */
    public final boolean onChangeNavigateClientSelection(com.beltadex.ant.databinding.NavigateClientSelectionLayoutBinding NavigateClientSelection, int fieldId) {
        // 0 is the id for "all properties changed"
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeMapViewInfo(com.beltadex.ant.databinding.LayoutMapViewInfoBinding MapViewInfo, int fieldId) {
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
            // The flags are cleared without being read, so both children are asked to run their
            // bindings on every pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mapViewInfoLayout);
        executeBindingsOn(navigateClientSelectionLayout);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): navigateClientSelection
        flag 1 (0x2L): mapViewInfo
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
