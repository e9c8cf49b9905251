/*
 * Holds the views of a screen with no bound variables. The constructor resolves twelve slots from
 * the root, hands slots 1 to 11 to the superclass, keeps slot 0 as rootLayout and queues one pass
 * through invalidateAll. That pass only clears the dirty word, since no view takes a value from
 * this class.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.beltadex.ant.R;

public class ActivityLastOnlineBindingImpl extends ActivityLastOnlineBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    public static final android.util.SparseIntArray viewIdToIndex = new android.util.SparseIntArray();
    static {
        // Slot 1 is looked up through the R constant and cast to ImmersiveTitleBar in the
        // constructor; the ten numeric ids fill slots 2 to 11.
        viewIdToIndex.put(R.id.view_title_action, 1);
        viewIdToIndex.put(2131297300, 2);
        viewIdToIndex.put(2131296481, 3);
        viewIdToIndex.put(2131298481, 4);
        viewIdToIndex.put(2131298455, 5);
        viewIdToIndex.put(2131298328, 6);
        viewIdToIndex.put(2131296479, 7);
        viewIdToIndex.put(2131298480, 8);
        viewIdToIndex.put(2131298933, 9);
        viewIdToIndex.put(2131298540, 10);
        viewIdToIndex.put(2131297741, 11);
    }
    @NonNull
    public final android.widget.RelativeLayout rootLayout;

    public ActivityLastOnlineBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 covers slot indices 0 to 11, with 0 being the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includedLayouts, viewIdToIndex));
    }
    public ActivityLastOnlineBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameter order, which is not slot order: slot 7 comes
        // first and slot 9 last.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[7]
            , (android.widget.LinearLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.Switch) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[10]
            , (com.beltadex.ant.ui.view.ImmersiveTitleBar) bindings[1]
            , (android.view.View) bindings[9]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag; hasPendingBindings reports true until executeBindings
                // resets it.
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
        // No id is handled: every call returns true and stores nothing.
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
            // Clearing the flag is all this pass does; no view is written.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): invalidate all
    flag mapping end*/
}
