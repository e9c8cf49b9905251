/*
 * Binds one string, `progressText`, to the label of a ring progress layout. The setter sets bit
 * 0x1 and requests a rebind; `invalidateAll` sets bit 0x2. `executeBindings` writes the label
 * whenever either bit is present. The background and ring views are found by id through slots 2
 * and 3, and the label is found by its tag in slot 1.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class RingProgressViewBindingImpl extends RingProgressViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The two ids place their views at slots 2 and 3, which the constructor passes as `background`
     * and `progressRing`.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(2131296714, 2);
        sViewsWithIds.put(2131297954, 3);
    }

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * This starting value of all ones is replaced by 2 when the constructor calls `invalidateAll`,
     * because field initializers run before the constructor body.
     */
    public long mDirtyFlags = -1L;

    public RingProgressViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: root at 0, label at 1, and the two id-mapped views at 2 and 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public RingProgressViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // `bindings[1]` is the tagged label; its tag is cleared below because only this view
        // receives bound text.
        super(bindingComponent, root, 0, (android.view.View) bindings[2], (com.beltadex.ant.ui.view.RingProgressView) bindings[3], (android.widget.TextView) bindings[1]);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 2 is the invalidate-all bit; it is inside the 0x3 mask, so the next pass writes the
            // label.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 82 is accepted; every other id returns false.
        if (82 == variableId) {
            setProgressText((String) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setProgressText(@Nullable String progressText) {
        this.progressText = progressText;
        synchronized (this) {
            // Bit 0x1 is the progress-text bit, also covered by the 0x3 mask.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(82);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (count 0), so no change is ever handled here.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock so that a text set during this pass triggers
        // another one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String progressText = this.progressText;
        // A null `progressText` is still passed on to the adapter, so the label's text is replaced
        // by a null value.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.progressLabel, progressText);
        }
    }
}
