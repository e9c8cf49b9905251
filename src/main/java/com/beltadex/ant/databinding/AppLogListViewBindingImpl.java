/*
 * Binds two booleans, refreshing and loading, to the enabled state of the share and back buttons
 * on a log list screen that also holds a title bar, a recycler list, a text label and a plain
 * view. Each setter stores its value, sets its own bit in mDirtyFlags under the object lock,
 * notifies its variable id and asks the base class for a rebind. executeBindings later takes a
 * copy of the flags, clears them, computes one enabled value and applies it to both buttons. The
 * constructor maps the inflated views into a seven-slot array, passes typed slots to the
 * superclass and calls invalidateAll so the first bind always runs.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public class AppLogListViewBindingImpl extends AppLogListViewBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    // view ids mapped to their index in the bindings array
    static {
        sIncludes = null;
        // Each entry links a view id to its slot in the array that mapBindings fills, here slots 3
        // to 6. Slots 0 to 2 are the root and the two buttons, which the binder finds by their
        // tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131298468, 3);
        sViewsWithIds.put(2131298182, 4);
        sViewsWithIds.put(2131297474, 5);
        sViewsWithIds.put(2131296718, 6);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public AppLogListViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public AppLogListViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the superclass parameter order. Slots 6, 1, 5, 4, 3 and 2 fill its
        // fields in turn, so reordering either side would hand a field the wrong view.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (ImmersiveTitleBar) bindings[3]
            , (android.widget.ImageView) bindings[2]
            );
        // Clears the tags the binder used to locate the bound views.
        this.shareButton.setTag(null);
        this.rootLayout =  (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.backButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the catch-all bit, so the next executeBindings recomputes everything even
                // when neither variable bit is set.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 41 and 8 match the ids the two setters pass to notifyPropertyChanged. Any other id
        // leaves state untouched and returns false, which tells the caller this layout has no such
        // variable.
        if (41 == variableId) {
            setRefreshing((java.lang.Boolean) variable);
        }
        else if (8 == variableId) {
            setLoading((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRefreshing(boolean Refreshing) {
        this.mRefreshing = Refreshing;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }
    @Override
    public void setLoading(boolean Loading) {
        this.mLoading = Loading;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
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
        boolean refreshing = mRefreshing;
        boolean loading = mLoading;
        boolean shareButtonIsLoading = false;

        // Mask 0x7 covers refreshing, loading and the catch-all bit, so a change to either value
        // or a full invalidate recomputes the result.
        if ((dirtyFlags & 0x7L) != 0) {
                if ((dirtyFlags & 0x7L) != 0) {
                    if(loading) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }

            // The result is true only when both values are true. For example, loading=true with
            // refreshing=false gives false, and loading=false gives false whatever refreshing is.
            shareButtonIsLoading = (loading) ? refreshing : false ;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Both buttons always receive the same value, so one is never enabled while the other
            // is disabled.
            this.shareButton.setEnabled(shareButtonIsLoading);
            this.backButton.setEnabled(shareButtonIsLoading);
        }
    }
    /**
     * Starts with every bit set, and the constructor's invalidateAll then narrows it to 0x4. Zero
     * means no bind is pending, which is what hasPendingBindings reports.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): refreshing
        flag 1 (0x2L): loading
        flag 2 (0x4L): any
        flag 3 (0x8L): loading false
        flag 4 (0x10L): loading true
    flag mapping end*/
}
