/*
 * Binds the search page layout: ten views are resolved once into the base class's fields, and one
 * Boolean controls the visibility of the loading bar and the divider together. setContentVisible,
 * or setVariable with id 75, stores the value, sets dirty bit 0x1 and requests a rebind;
 * executeBindings takes and clears the bits under the instance lock and writes both visibilities.
 * The keyword set through id 69 is only stored and never reaches a view.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GlobalSearchPageBindingImpl extends GlobalSearchPageBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Seven views are found by id at slots 3 to 9; slots 0 to 2 (root touch layout, divider,
        // loading bar) come from layout tags, which the constructor clears.
        sViewsWithIds.put(2131298474, 3);
        sViewsWithIds.put(2131296463, 4);
        sViewsWithIds.put(2131297606, 5);
        sViewsWithIds.put(2131298149, 6);
        sViewsWithIds.put(2131296544, 7);
        sViewsWithIds.put(2131296709, 8);
        sViewsWithIds.put(2131297098, 9);
    }

    public GlobalSearchPageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 10 covers slots 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public GlobalSearchPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's parameter order, not slot order; for example
        // backIcon is slot 4 while the titleText after it is slot 7, so a new view must be added
        // in both orders.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (com.beltadex.ant.ui.view.ScrollableViewPager) bindings[8]
            , (android.widget.FrameLayout) bindings[9]
            , (com.beltadex.ant.ui.view.TouchableConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[1]
            , (com.beltadex.ant.widget.ClearEditTextView) bindings[6]
            , (com.beltadex.ant.ui.view.ImmersiveTitleBar) bindings[3]
            );
        this.loadingBar.setTag(null);
        this.touchLayout.setTag(null);
        this.divider.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full-invalidate bit 0x4; executeBindings tests the mask 0x5, so this bit or
                // setContentVisible's bit 0x1 triggers a pass.
                mDirtyFlags = 0x4L;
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
        if (75 == variableId) {
            // A non-Boolean value under id 75 throws ClassCastException.
            setContentVisible((java.lang.Boolean) variable);
        }
        else if (69 == variableId) {
            // Still returns true for id 69 even though the keyword does not drive any view.
            setKeyword((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setContentVisible(@Nullable Boolean contentVisible) {
        this.mContentVisible = contentVisible;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies with the same id 75 that setVariable maps to this setter.
        notifyPropertyChanged(75);
        super.requestRebind();
    }

    /**
     * Only assigns the field: no dirty bit, no change notification and no rebind.
     */
    public void setKeyword(@Nullable String keyword) {
        this.mKeyword = keyword;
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
            // Copy then zero under the lock, so a setter running during the pass is kept for the
            // next one.
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        int contentVisibleViewVISIBLEGONE = 0;
        boolean contentVisibleGetValue = false;
        java.lang.Boolean contentVisible = mContentVisible;

        if ((dirtyFlags & 0x5L) != 0) {


                // safeUnbox turns null into false instead of throwing on unboxing.
                contentVisibleGetValue = androidx.databinding.ViewDataBinding.safeUnbox(contentVisible);
            if((dirtyFlags & 0x5L) != 0) {
                if(contentVisibleGetValue) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // Example: TRUE gives VISIBLE; FALSE or null gives GONE.
                contentVisibleViewVISIBLEGONE = ((contentVisibleGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {

            // Both views always get the same value, so they appear and disappear together.
            this.loadingBar.setVisibility(contentVisibleViewVISIBLEGONE);
            this.divider.setVisibility(contentVisibleViewVISIBLEGONE);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
