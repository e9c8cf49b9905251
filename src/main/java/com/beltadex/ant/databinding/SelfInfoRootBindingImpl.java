/*
 * Binds a layout made of a swipe-refresh layout that holds one view stub, with no variables of its
 * own. The constructor maps the two views into a two-slot array, links the stub proxy back to this
 * binding and schedules a first pass. executeBindings then only clears the dirty state and passes
 * the work on to the stub's own binding, once that stub has been inflated.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewStubProxy;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SelfInfoRootBindingImpl extends SelfInfoRootBinding  {

    @Nullable
    public static final IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The id map puts the stub at slot 1 of the two-slot bindings array, and slot 0 receives
        // the refresh layout. The constructor casts those two slots by index.
        sViewsWithIds.put(2131296714, 1);
    }

    public SelfInfoRootBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    public SelfInfoRootBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , new ViewStubProxy((ViewStub) bindings[1])
            , (SwipeRefreshLayout) bindings[0]
            );
        // Gives the proxy this binding as the parent of whatever binding the stub later inflates.
        this.viewStub.setContainingBinding(this);
        // Clears the tag that mapBindings read from the view, then stores this binding on the root
        // and schedules the first pass.
        this.refreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored, and the method returns true for any id.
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
            mDirtyFlags = 0;
        }
        // the stub's binding only exists once the stub has been inflated
        if (viewStub.getBinding() != null) {
            executeBindingsOn(viewStub.getBinding());
        }
    }
    // pending rebind flags; -1 until the first invalidateAll()
    public long mDirtyFlags = 0xffffffffffffffffL;
}
