/*
 * Holds a two-option popup layout whose only variable, options, is stored but not read by any
 * binding. The constructor maps three slots: the root at 0, and the two option views at 1 and 2
 * taken from the id table. It then calls invalidateAll. executeBindings only clears the dirty
 * flags, so hasPendingBindings returns false after the first pass.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.core.main.chat.options.model.ChatOptionsModel;

public class ChatPopupWebcallOptionsBindingImpl extends ChatPopupWebcallOptionsBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    // view ids mapped to their index in the bindings array
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131298925, 1);
        sViewsWithIds.put(2131298865, 2);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ChatPopupWebcallOptionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public ChatPopupWebcallOptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 fills voiceCallOption and slot 1 fills videoCallOption, following the superclass
        // parameter order.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout =  (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // 86 is the options id. Any other id is reported as not handled.
        if (86 == variableId) {
            setOptions((ChatOptionsModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setOptions(@Nullable ChatOptionsModel Options) {
        // Only stores the model. No dirty bit is set and no rebind is requested, since no view in
        // this layout reads the model.
        this.mOptions = Options;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // nothing is bound in this layout; only the dirty flags are cleared
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Every bit is set until invalidateAll sets 0x2, and executeBindings then resets the field to
     * zero.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
