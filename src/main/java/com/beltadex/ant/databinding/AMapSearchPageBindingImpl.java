/*
 * Binds four nullable inputs of a search page to view visibility and to the text of one TextView.
 * Each setter stores its value, ORs its own bit into mDirtyFlags under the object lock, announces
 * its property id and asks for a rebind. executeBindings later takes and clears the flags in one
 * locked step, computes values only for the set bits and writes only the matching views. The
 * constructor resolves the views from the inflated root and then calls invalidateAll, so the first
 * pass sets every bound view; a null Boolean counts as false and a null keyword counts as empty.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class AMapSearchPageBindingImpl extends AMapSearchPageBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    public static final android.util.SparseIntArray viewIdToIndex = new android.util.SparseIntArray();
    static {
        // These two view ids fill slots 4 and 5 of the six-slot array given to mapBindings; slots
        // 0 to 3 are the views whose tags the constructor clears below.
        viewIdToIndex.put(2131298149, 4);
        viewIdToIndex.put(2131298155, 5);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    public final android.widget.TextView emptyText;

    public AMapSearchPageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 must cover the highest slot index in use, 5; the filled array goes on to the
        // three-argument constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewIdToIndex));
    }
    /**
     * The casts must follow the superclass constructor's parameter order and the view types at
     * each slot; slots 0 and 2 are kept in this class as rootLayout and emptyText.
     */
    public AMapSearchPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.ProgressBar) bindings[3]
            , (com.beltadex.ant.widget.AppBaseEditText) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            );
        this.loadingText.setTag(null);
        this.progressBar.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.emptyText = (android.widget.TextView) bindings[2];
        this.emptyText.setTag(null);
        setRootTag(root);
        // Queues the first full pass; the all-ones field initializer is replaced by 0x10 inside
        // invalidateAll.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x10 is part of every mask in executeBindings and
                // makes the single-variable bits redundant. Example: right after this call, 0x10 &
                // 0x12 is non-zero, so emptyText is rebound even though keyword was never set.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only bits 0x1 to 0x10 ever reach mDirtyFlags; the result bits in executeBindings are
            // set on its local copy, never on this field.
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
            setSearchVisible((java.lang.Boolean) variable);
        }
        else if (28 == variableId) {
            setKeyword((java.lang.String) variable);
        }
        else if (74 == variableId) {
            setResultsVisible((java.lang.Boolean) variable);
        }
        else if (73 == variableId) {
            setLoading((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSearchVisible(@Nullable java.lang.Boolean SearchVisible) {
        this.mSearchVisible = SearchVisible;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(75);
        super.requestRebind();
    }
    /**
     * There is no equality check: setting the same keyword again still marks bit 0x2, notifies id
     * 28 and rebinds emptyText.
     */
    public void setKeyword(@Nullable java.lang.String Keyword) {
        this.mKeyword = Keyword;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }
    @Override
    public void setResultsVisible(@Nullable java.lang.Boolean ResultsVisible) {
        this.mResultsVisible = ResultsVisible;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(74);
        super.requestRebind();
    }
    @Override
    public void setLoading(@Nullable java.lang.Boolean Loading) {
        // Bit 0x8 drives only loadingText's visibility.
        this.mLoading = Loading;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(73);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Reading and clearing under one lock means a setter that runs during this pass sets a
        // fresh bit and schedules another rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean searchVisible = mSearchVisible;
        java.lang.String keyword = mKeyword;
        java.lang.Boolean resultsVisible = mResultsVisible;
        java.lang.Boolean loading = mLoading;
        boolean androidxDatabindingViewDataBindingSafeUnboxSearchVisible = false;
        int searchVisibleViewVISIBLEViewGONE = 0;
        boolean androidUtilTextUtilsIsEmptyKeyword = false;
        int keywordViewVISIBLEViewGONE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxResultsVisible = false;
        int resultsVisibleViewVISIBLEViewGONE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxLoading = false;
        int loadingViewVISIBLEViewINVISIBLE = 0;

        // Mask 0x11 is searchVisible's bit plus the invalidate-all bit; each of the four value
        // blocks follows this pattern with its own bit.
        if ((dirtyFlags & 0x11L) != 0) {



                    // read androidx.databinding.ViewDataBinding.safeUnbox(searchVisible)
                    androidxDatabindingViewDataBindingSafeUnboxSearchVisible = androidx.databinding.ViewDataBinding.safeUnbox(searchVisible);
                // The inner test repeats the outer one, so the true or false bit is recorded
                // whenever the block runs; it goes only into the local dirtyFlags.
                if((dirtyFlags & 0x11L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxSearchVisible) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(searchVisible) ? View.VISIBLE : View.GONE
                searchVisibleViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxSearchVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // TextUtils.isEmpty treats null and "" alike, so emptyText is GONE for both and VISIBLE
        // for any other string. Example: setKeyword("a") leaves only bit 0x2, so only this block
        // and the write block at the end run, giving VISIBLE.
        if ((dirtyFlags & 0x12L) != 0) {



                    // read android.text.TextUtils.isEmpty(keyword)
                    androidUtilTextUtilsIsEmptyKeyword = android.text.TextUtils.isEmpty(keyword);
                if((dirtyFlags & 0x12L) != 0) {
                    if(androidUtilTextUtilsIsEmptyKeyword) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // read android.text.TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE
                keywordViewVISIBLEViewGONE = ((androidUtilTextUtilsIsEmptyKeyword) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x14L) != 0) {



                    // read androidx.databinding.ViewDataBinding.safeUnbox(resultsVisible)
                    androidxDatabindingViewDataBindingSafeUnboxResultsVisible = androidx.databinding.ViewDataBinding.safeUnbox(resultsVisible);
                if((dirtyFlags & 0x14L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxResultsVisible) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(resultsVisible) ? View.VISIBLE : View.GONE
                resultsVisibleViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxResultsVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Unlike the other three inputs, a false or null loading gives INVISIBLE rather than GONE,
        // so loadingText keeps its layout space while hidden.
        if ((dirtyFlags & 0x18L) != 0) {



                    // read androidx.databinding.ViewDataBinding.safeUnbox(loading)
                    androidxDatabindingViewDataBindingSafeUnboxLoading = androidx.databinding.ViewDataBinding.safeUnbox(loading);
                if((dirtyFlags & 0x18L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxLoading) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(loading) ? View.VISIBLE : View.INVISIBLE
                loadingViewVISIBLEViewINVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxLoading) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        // Views are written only after all values are computed, and each write uses the same mask
        // as the block that computed its value, so a view never receives the default 0, which
        // equals View.VISIBLE, from a block that was skipped.
        if ((dirtyFlags & 0x18L) != 0) {

            this.loadingText.setVisibility(loadingViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            // progressBar's visibility follows searchVisible, not loading.
            this.progressBar.setVisibility(searchVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            // The view at slot 0 takes resultsVisible, so a null or false value sets it GONE.
            this.rootLayout.setVisibility(resultsVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            // The keyword text is set even when it is empty or null; the next line then hides the
            // view in that case.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emptyText, keyword);
                this.emptyText.setVisibility(keywordViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): searchVisible
        flag 1 (0x2L): keyword
        flag 2 (0x4L): resultsVisible
        flag 3 (0x8L): loading
        flag 4 (0x10L): invalidate all
        flag 5 (0x20L): safeUnbox(resultsVisible) is false
        flag 6 (0x40L): safeUnbox(resultsVisible) is true
        flag 7 (0x80L): safeUnbox(loading) is false
        flag 8 (0x100L): safeUnbox(loading) is true
        flag 9 (0x200L): safeUnbox(searchVisible) is false
        flag 10 (0x400L): safeUnbox(searchVisible) is true
        flag 11 (0x800L): TextUtils.isEmpty(keyword) is false
        flag 12 (0x1000L): TextUtils.isEmpty(keyword) is true
    flag mapping end*/
}
