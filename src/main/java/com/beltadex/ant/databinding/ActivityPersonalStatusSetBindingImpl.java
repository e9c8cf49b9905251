/*
 * Holds the views of a screen with no bound variables. The constructor resolves nine slots, passes
 * slots 1 to 8 to the superclass and keeps slot 0 as rootLayout, then queues a pass that only
 * clears the dirty word.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.beltadex.ant.R;

public class ActivityPersonalStatusSetBindingImpl extends ActivityPersonalStatusSetBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    public static final android.util.SparseIntArray viewIdToIndex = new android.util.SparseIntArray();
    static {
        // Slot 1 is cast to ImmersiveTitleBar; the seven numeric ids fill slots 2 to 8.
        viewIdToIndex.put(R.id.view_title_action, 1);
        viewIdToIndex.put(2131297300, 2);
        viewIdToIndex.put(2131296389, 3);
        viewIdToIndex.put(2131298477, 4);
        viewIdToIndex.put(2131297227, 5);
        viewIdToIndex.put(2131296680, 6);
        viewIdToIndex.put(2131298487, 7);
        viewIdToIndex.put(2131297244, 8);
    }
    @NonNull
    public final android.widget.RelativeLayout rootLayout;

    public ActivityPersonalStatusSetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 covers slot indices 0 to 8, with 0 being the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includedLayouts, viewIdToIndex));
    }
    public ActivityPersonalStatusSetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts must follow the superclass parameter order, not slot order: slot 3 comes first and
        // slot 1 last.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (com.beltadex.ant.ui.view.ImmersiveTitleBar) bindings[1]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The only flag: set here, cleared by executeBindings and read by
                // hasPendingBindings.
                mDirtyFlags = 0x1L;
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
        // Returns true for any id without storing a value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so the pass only resets the flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): invalidate all
    flag mapping end*/
}
