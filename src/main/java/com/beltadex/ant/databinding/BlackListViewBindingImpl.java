/*
 * Switches between a list and an empty state using one nullable Boolean, hasItems. setHasItems
 * stores the value, sets bit 0x1 under the lock and requests a rebind. executeBindings then takes
 * and clears the flags, unboxes the value with null treated as false, and shows either the list or
 * the empty image and label, never both. The constructor maps eight view slots, passes them to the
 * abstract base in its parameter order and calls invalidateAll so the initial state is applied.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.ui.view.letterView.ZzLetterSideBar;

public class BlackListViewBindingImpl extends BlackListViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    // view ids mapped to their index in the bindings array
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each entry maps a view that has no binding expression to its array slot, 4 to 7. Slots 0
        // to 3 are the root and the three views whose visibility is bound.
        sViewsWithIds.put(R.id.view_title_action, 4);
        sViewsWithIds.put(2131298448, 5);
        sViewsWithIds.put(2131296343, 6);
        sViewsWithIds.put(2131296344, 7);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public BlackListViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public BlackListViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is the list, and slots 2 and 3 are the empty image and label. These three views
        // are the ones executeBindings shows and hides.
        super(bindingComponent, root, 0
            , (ZzLetterSideBar) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ListView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (ImmersiveTitleBar) bindings[4]
            );
        this.emptyImage.setTag(null);
        this.emptyLabel.setTag(null);
        this.blackList.setTag(null);
        this.rootLayout =  (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the catch-all bit in the flag mapping. It makes the next pass apply
                // visibility even if hasItems was never set.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 45 is the hasItems id, the same id notified in setHasItems. Other ids return false.
        if (45 == variableId) {
            setHasItems((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHasItems(@Nullable java.lang.Boolean HasItems) {
        this.mHasItems = HasItems;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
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
            mDirtyFlags = 0;
        }
        java.lang.Boolean hasItems = mHasItems;
        int hasItemsViewGONEViewVISIBLE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxHasItemsViewVISIBLEViewGONE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxHasItems = false;

        if ((dirtyFlags & 0x3L) != 0) {
            // safeUnbox returns false for a null Boolean, so an unset hasItems shows the empty
            // state.
            androidxDatabindingViewDataBindingSafeUnboxHasItems = androidx.databinding.ViewDataBinding.safeUnbox(hasItems);

                if ((dirtyFlags & 0x3L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxHasItems) {
                            // The branch bits record which outcome was taken, using the names in
                            // the flag mapping at the end of the class.
                            dirtyFlags |= 0x8L;
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                            dirtyFlags |= 0x10L;
                    }
                }
            // The list gets the inverse of the empty views. hasItems=true gives the list VISIBLE
            // and the empty views GONE; false or null gives the list GONE and the empty views
            // VISIBLE.
            if ((dirtyFlags & 0x3L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxHasItems) {
                        hasItemsViewGONEViewVISIBLE = View.GONE;
                }
                else {
                        hasItemsViewGONEViewVISIBLE = View.VISIBLE;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxHasItems) {
                        androidxDatabindingViewDataBindingSafeUnboxHasItemsViewVISIBLEViewGONE = View.VISIBLE;
                }
                else {
                        androidxDatabindingViewDataBindingSafeUnboxHasItemsViewVISIBLEViewGONE = View.GONE;
                }
            }
        }
        // The image and label share one value, so they always appear and hide together.
        if ((dirtyFlags & 0x3L) != 0) {
            this.emptyImage.setVisibility(androidxDatabindingViewDataBindingSafeUnboxHasItemsViewVISIBLEViewGONE);
            this.emptyLabel.setVisibility(androidxDatabindingViewDataBindingSafeUnboxHasItemsViewVISIBLEViewGONE);
            this.blackList.setVisibility(hasItemsViewGONEViewVISIBLE);
        }
    }
    /**
     * Every bit is set until the constructor's invalidateAll replaces them with 0x2, and
     * executeBindings resets the field to zero.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): hasItems
        flag 1 (0x2L): any
        flag 2 (0x4L): safeUnbox(hasItems) false
        flag 3 (0x8L): safeUnbox(hasItems) true
        flag 4 (0x10L): safeUnbox(hasItems) false
        flag 5 (0x20L): safeUnbox(hasItems) true
    flag mapping end*/
}
