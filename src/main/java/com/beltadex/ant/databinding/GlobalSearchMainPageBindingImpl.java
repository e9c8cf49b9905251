/*
 * Drives a page with three counted sections. Five setters store the counts, the search text and a
 * presenter, each setting one bit in mDirtyFlags and requesting a rebind. executeBindings turns
 * each count into VISIBLE or GONE for its section's views and a shared divider, shows the search
 * text when it is non-empty, and routes three action clicks to the presenter. The constructor
 * takes all sixteen views from tag-mapped slots, passes fifteen to GlobalSearchMainPageBinding and
 * keeps the root FrameLayout. Clicks go through three small listener classes that are created
 * once, cached in fields and pointed at the current presenter on each rebind.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.main.search.GlobalSearchPresenter;

public class GlobalSearchMainPageBindingImpl extends GlobalSearchMainPageBinding {

    /**
     * Both tables are null because the layout has no includes and no ID-only views, so all 16
     * slots come from binding tags.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final android.widget.FrameLayout mboundView0;
    /**
     * The listener stubs are kept across rebinds, so a presenter change reuses one object per
     * action and only swaps its target.
     */
    public GlobalSearchMainPageBindingImpl.FirstClickListenerImpl mPresenterNAndroidViewViewOnClickListener;
    public GlobalSearchMainPageBindingImpl.SecondClickListenerImpl1 mPresenterMAndroidViewViewOnClickListener;
    public GlobalSearchMainPageBindingImpl.ThirdClickListenerImpl2 mPresenterOAndroidViewViewOnClickListener;
    /**
     * Bits are 0x1 thirdCount, 0x2 searchText, 0x4 presenter, 0x8 firstCount, 0x10 secondCount and
     * 0x20 rebind everything. The initial -1 holds until the constructor's invalidateAll sets
     * 0x20.
     */
    public long mDirtyFlags = -1L;

    /**
     * Maps slots 0 to 15 from root.
     */
    public GlobalSearchMainPageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * Casts views into the base constructor's parameter order, for example bindings[2] as
     * firstLayout and bindings[15] as searchHintText. Slot 0, the root FrameLayout, stays here as
     * mboundView0.
     */
    public GlobalSearchMainPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[7]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[13]
            , (android.view.View) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            );
        // Removes each view's binding tag once the view has been located.
        this.firstLayout.setTag(null);
        this.firstText.setTag(null);
        this.firstDivider.setTag(null);
        this.secondDivider.setTag(null);
        this.thirdDivider.setTag(null);
        this.searchHintText.setTag(null);
        this.secondLayout.setTag(null);
        this.firstSpacer.setTag(null);
        this.secondText.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.firstActionText.setTag(null);
        this.secondActionText.setTag(null);
        this.thirdActionText.setTag(null);
        this.moreDivider.setTag(null);
        this.moreText.setTag(null);
        this.moreLayout.setTag(null);
        // Links root to this binding, then marks everything dirty for the first pass.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x20 is part of every input mask in executeBindings, so all views refresh on the next pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * True while any bit is pending.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by variable id; an unknown id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (63 == variableId) {
            setThirdCount((java.lang.Integer) variable);
        }
        else if (28 == variableId) {
            setSearchText((java.lang.String) variable);
        }
        else if (56 == variableId) {
            setPresenter((GlobalSearchPresenter) variable);
        }
        else if (12 == variableId) {
            setFirstCount((java.lang.Integer) variable);
        }
        else if (33 == variableId) {
            setSecondCount((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter stores the value, sets its bit under the lock, notifies listeners of its
     * property id and schedules a rebind, without checking whether the value changed.
     */
    @Override
    public void setThirdCount(@Nullable java.lang.Integer ThirdCount) {
        this.mThirdCount = ThirdCount;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(63);
        super.requestRebind();
    }
    @Override
    public void setSearchText(@Nullable java.lang.String SearchText) {
        this.mSearchText = SearchText;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }
    /**
     * A null presenter leaves all three click listeners null on the next pass, which removes them
     * from the action views.
     */
    @Override
    public void setPresenter(@Nullable GlobalSearchPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }
    @Override
    public void setFirstCount(@Nullable java.lang.Integer FirstCount) {
        this.mFirstCount = FirstCount;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setSecondCount(@Nullable java.lang.Integer SecondCount) {
        this.mSecondCount = SecondCount;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Snapshots and zeroes the dirty bits under the lock, computes every value first, then writes
     * to views, guarding each write with the mask of its computation. Bits set on the local copy
     * record which side of each comparison won; of those, only 0x100 is read back.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer thirdCount1 = mThirdCount;
        java.lang.String searchText = mSearchText;
        GlobalSearchPresenter presenter = mPresenter;
        java.lang.Integer firstCount = mFirstCount;
        java.lang.Integer secondCount = mSecondCount;
        int safeUnboxThirdCount = 0;
        boolean booleanJThirdCount0 = false;
        boolean booleanJThirdCount5v = false;
        int thirdCountViewGONEViewVISIBLE1 = 0;
        int thirdDividerThirdCountViewGONEViewVISIBLE = 0;
        boolean textSearch = false;
        int searchHintTextSearchTextViewGONEViewVISIBLE = 0;
        android.view.View.OnClickListener presenterNAndroidViewViewOnClickListener = null;
        com.beltadex.ant.databinding.GlobalSearchMainPageBindingImpl.FirstClickListenerImpl presenterNAndroidViewViewOnClickListenerImpl = null;
        android.view.View.OnClickListener presenterMAndroidViewViewOnClickListener = null;
        com.beltadex.ant.databinding.GlobalSearchMainPageBindingImpl.SecondClickListenerImpl1 presenterMAndroidViewViewOnClickListenerImpl1 = null;
        android.view.View.OnClickListener presenterOAndroidViewViewOnClickListener = null;
        com.beltadex.ant.databinding.GlobalSearchMainPageBindingImpl.ThirdClickListenerImpl2 presenterOAndroidViewViewOnClickListenerImpl2 = null;
        int safeUnboxFirstCount = 0;
        boolean booleanJFirstCount0 = false;
        boolean booleanJFirstCount5v = false;
        int moreDividerSecondCount0View3 = 0;
        int firstCount0View3View4 = 0;
        int safeUnboxSecondCount = 0;
        boolean booleanJSecondCount0 = false;
        boolean booleanJSecondCount5v = false;
        int secondCountJavaLangObjectNullSecondCountBooleanJSecondCount0 = 0;
        int secondDividerSecondCount0ViewVISIBLEViewGONE = 0;
        boolean booleanJFirstCount0BooleanJSecondCount0 = false;
        int moreDividerSecondCountViewVISIBLEViewGONE = 0;

        // A null thirdCount unboxes to 0. A count above 5 shows thirdDivider and thirdActionText,
        // and a count above 0 shows moreText and moreLayout. Example: 3 hides the first pair and
        // shows the second; 0 or null hides all four.
        if ((dirtyFlags & 0x21L) != 0) {

                // read thirdCount.intValue()
                safeUnboxThirdCount = androidx.databinding.ViewDataBinding.safeUnbox(thirdCount1);


                // read thirdCount.intValue() > 5
                booleanJThirdCount5v = (safeUnboxThirdCount) > (5);


                // read thirdCount.intValue() > 0
                booleanJThirdCount0 = (safeUnboxThirdCount) > (0);
            if((dirtyFlags & 0x21L) != 0) {
                if(booleanJThirdCount5v) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            if((dirtyFlags & 0x21L) != 0) {
                if(booleanJThirdCount0) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }


                // read thirdCount.intValue() > 5 ? View.VISIBLE : View.GONE
                thirdDividerThirdCountViewGONEViewVISIBLE = ((booleanJThirdCount5v) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                // read thirdCount.intValue() > 0 ? View.VISIBLE : View.GONE
                thirdCountViewGONEViewVISIBLE1 = ((booleanJThirdCount0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // TextUtils.isEmpty is true for null or an empty string, which hides searchHintText; any
        // other text shows the view with that text.
        if ((dirtyFlags & 0x22L) != 0) {
                // read TextUtils.isEmpty(searchText)
                textSearch = android.text.TextUtils.isEmpty(searchText);
            if((dirtyFlags & 0x22L) != 0) {
                if(textSearch) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }


                // read TextUtils.isEmpty(searchText) ? View.GONE : View.VISIBLE
                searchHintTextSearchTextViewGONEViewVISIBLE = ((textSearch) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Listeners are built only for a non-null presenter: each stub is created on first use and
        // then retargeted through setValue. With a null presenter the three locals stay null.
        if ((dirtyFlags & 0x24L) != 0) {

                if (presenter != null) {
                    // read presenter::onFirstActionClick
                    presenterNAndroidViewViewOnClickListenerImpl = ((mPresenterNAndroidViewViewOnClickListener == null) ? (mPresenterNAndroidViewViewOnClickListener = new GlobalSearchMainPageBindingImpl.FirstClickListenerImpl()) : mPresenterNAndroidViewViewOnClickListener).setValue(presenter);
                    presenterNAndroidViewViewOnClickListener = presenterNAndroidViewViewOnClickListenerImpl;

                    // read presenter::onSecondActionClick
                    presenterMAndroidViewViewOnClickListenerImpl1 = ((mPresenterMAndroidViewViewOnClickListener == null) ? (mPresenterMAndroidViewViewOnClickListener = new GlobalSearchMainPageBindingImpl.SecondClickListenerImpl1()) : mPresenterMAndroidViewViewOnClickListener).setValue(presenter);
                    presenterMAndroidViewViewOnClickListener = presenterMAndroidViewViewOnClickListenerImpl1;

                    // read presenter::onThirdActionClick
                    presenterOAndroidViewViewOnClickListenerImpl2 = ((mPresenterOAndroidViewViewOnClickListener == null) ? (mPresenterOAndroidViewViewOnClickListener = new GlobalSearchMainPageBindingImpl.ThirdClickListenerImpl2()) : mPresenterOAndroidViewViewOnClickListener).setValue(presenter);
                    presenterOAndroidViewViewOnClickListener = presenterOAndroidViewViewOnClickListenerImpl2;
                }
        }
        // Mask 0x38 covers firstCount and secondCount because moreDivider depends on both. Values
        // that depend only on firstCount are guarded again by 0x28, so a secondCount change alone
        // does not recompute them.
        if ((dirtyFlags & 0x38L) != 0) {

                // read firstCount.intValue()
                safeUnboxFirstCount = androidx.databinding.ViewDataBinding.safeUnbox(firstCount);
            // A firstCount above 5 shows firstDivider and firstActionText.
            if ((dirtyFlags & 0x28L) != 0) {

                // read firstCount.intValue() > 5
                booleanJFirstCount5v = (safeUnboxFirstCount) > (5);
                if((dirtyFlags & 0x28L) != 0) {
                    if(booleanJFirstCount5v) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }

                // read firstCount.intValue() > 5 ? View.VISIBLE : View.GONE
                firstCount0View3View4 = ((booleanJFirstCount5v) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }


                // read firstCount.intValue() > 0
                booleanJFirstCount0 = (safeUnboxFirstCount) > (0);
            // firstCount > 0 sets the visibility of firstLayout, firstText and firstSpacer and is
            // also the left side of the moreDivider test. Bit 0x100 marks the false case so that
            // the right side is evaluated below.
            if((dirtyFlags & 0x38L) != 0) {
                if(booleanJFirstCount0) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            if((dirtyFlags & 0x28L) != 0) {
                if(booleanJFirstCount0) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            if ((dirtyFlags & 0x28L) != 0) {

                // read firstCount.intValue() > 0 ? View.VISIBLE : View.GONE
                moreDividerSecondCount0View3 = ((booleanJFirstCount0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // A secondCount above 0 shows secondLayout and secondText, and a count above 5 also shows
        // secondDivider and secondActionText. Example: 4 gives VISIBLE for the first pair and GONE
        // for the second.
        if ((dirtyFlags & 0x30L) != 0) {

                // read secondCount.intValue()
                safeUnboxSecondCount = androidx.databinding.ViewDataBinding.safeUnbox(secondCount);


                // read secondCount.intValue() > 0
                booleanJSecondCount0 = (safeUnboxSecondCount) > (0);


                // read secondCount.intValue() > 5
                booleanJSecondCount5v = (safeUnboxSecondCount) > (5);
            if((dirtyFlags & 0x30L) != 0) {
                if(booleanJSecondCount0) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0x30L) != 0) {
                if(booleanJSecondCount5v) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


                // read secondCount.intValue() > 0 ? View.VISIBLE : View.GONE
                secondCountJavaLangObjectNullSecondCountBooleanJSecondCount0 = ((booleanJSecondCount0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));

                // read secondCount.intValue() > 5 ? View.VISIBLE : View.GONE
                secondDividerSecondCount0ViewVISIBLEViewGONE = ((booleanJSecondCount5v) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Runs only when firstCount > 0 was false, so secondCount > 0 is known even if the 0x30
        // block was skipped. Example: setFirstCount(0) alone with secondCount 2 sets 0x100 in the
        // 0x38 block, this computes true, and moreDivider stays VISIBLE.
        if ((dirtyFlags & 0x100L) != 0) {


                // read secondCount.intValue() > 0
                booleanJSecondCount0 = (androidx.databinding.ViewDataBinding.safeUnbox(secondCount)) > (0);
            if((dirtyFlags & 0x30L) != 0) {
                if(booleanJSecondCount0) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
        }
        // moreDivider is VISIBLE when firstCount or secondCount is above 0, and GONE when both are
        // 0 or null.
        if ((dirtyFlags & 0x38L) != 0) {

                // read firstCount.intValue() > 0 ? true : secondCount.intValue() > 0
                booleanJFirstCount0BooleanJSecondCount0 = ((booleanJFirstCount0) ? (true) : (booleanJSecondCount0));
            if((dirtyFlags & 0x38L) != 0) {
                if(booleanJFirstCount0BooleanJSecondCount0) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }


                // read (firstCount.intValue() > 0 || secondCount.intValue() > 0) ? View.VISIBLE : View.GONE
                moreDividerSecondCountViewVISIBLEViewGONE = ((booleanJFirstCount0BooleanJSecondCount0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // Each group is written under the mask its values were computed under, so defaults of 0,
        // which equal View.VISIBLE, are never written from a skipped block.
        if ((dirtyFlags & 0x28L) != 0) {

            this.firstLayout.setVisibility(moreDividerSecondCount0View3);
            this.firstText.setVisibility(moreDividerSecondCount0View3);
            this.firstDivider.setVisibility(firstCount0View3View4);
            this.firstSpacer.setVisibility(moreDividerSecondCount0View3);
            this.firstActionText.setVisibility(firstCount0View3View4);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            this.secondDivider.setVisibility(secondDividerSecondCount0ViewVISIBLEViewGONE);
            this.secondLayout.setVisibility(secondCountJavaLangObjectNullSecondCountBooleanJSecondCount0);
            this.secondText.setVisibility(secondCountJavaLangObjectNullSecondCountBooleanJSecondCount0);
            this.secondActionText.setVisibility(secondDividerSecondCount0ViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x21L) != 0) {

            this.thirdDivider.setVisibility(thirdDividerThirdCountViewGONEViewVISIBLE);
            this.thirdActionText.setVisibility(thirdDividerThirdCountViewGONEViewVISIBLE);
            this.moreText.setVisibility(thirdCountViewGONEViewVISIBLE1);
            this.moreLayout.setVisibility(thirdCountViewGONEViewVISIBLE1);
        }
        if ((dirtyFlags & 0x22L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.searchHintText, searchText);
            this.searchHintText.setVisibility(searchHintTextSearchTextViewGONEViewVISIBLE);
        }
        // Null listeners here remove any earlier click handler from the three action views.
        if ((dirtyFlags & 0x24L) != 0) {

            this.firstActionText.setOnClickListener(presenterNAndroidViewViewOnClickListener);
            this.secondActionText.setOnClickListener(presenterMAndroidViewViewOnClickListener);
            this.thirdActionText.setOnClickListener(presenterOAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            this.moreDivider.setVisibility(moreDividerSecondCountViewVISIBLEViewGONE);
        }
    }
    // Listener Stub Implementations
    public static class FirstClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The presenter that clicks are forwarded to; setValue replaces it.
         */
        public GlobalSearchPresenter value;
        /**
         * Returns this for a non-null presenter and null otherwise, so the caller can assign the
         * result straight to a listener local.
         */
        public FirstClickListenerImpl setValue(GlobalSearchPresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // executeBindings installs this stub only after setValue received a non-null
            // presenter.
            this.value.onFirstActionClick(arg0);
        }
    }
    /**
     * Same scheme as FirstClickListenerImpl, for the second action view.
     */
    public static class SecondClickListenerImpl1 implements android.view.View.OnClickListener{
        public GlobalSearchPresenter value;
        public SecondClickListenerImpl1 setValue(GlobalSearchPresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSecondActionClick(arg0);
        }
    }
    /**
     * Same scheme again, for the third action view.
     */
    public static class ThirdClickListenerImpl2 implements android.view.View.OnClickListener{
        public GlobalSearchPresenter value;
        public ThirdClickListenerImpl2 setValue(GlobalSearchPresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onThirdActionClick(arg0);
        }
    }
}
