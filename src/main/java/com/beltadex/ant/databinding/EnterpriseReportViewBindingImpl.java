/*
 * Connects the report layout's heading, subtitle and remark strings to headingText, subtitleText
 * and remarkInput. The constructor maps the inflated tree into an 11-slot array, passes typed
 * views to EnterpriseReportViewBinding and schedules a full bind. Setters mark a bit in
 * mDirtyFlags under the object lock and request a rebind. executeBindings then copies and clears
 * the bits and writes each view whose own bit, or the full-rebind bit 0x10, is set.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.beltadex.ant.R;

public class EnterpriseReportViewBindingImpl extends EnterpriseReportViewBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids fill slots 4 to 10; slot 0 is the root LinearLayout, and slots 1 to 3 are not keyed
        // by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_title_action, 4);
        sViewsWithIds.put(R.id.report_bottom_divider, 5);
        sViewsWithIds.put(R.id.rv_report_media, 6);
        sViewsWithIds.put(R.id.report_footer_divider, 7);
        sViewsWithIds.put(R.id.report_top_divider, 8);
        sViewsWithIds.put(R.id.report_counter_view, 9);
        sViewsWithIds.put(R.id.report_back_button, 10);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

    public EnterpriseReportViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an 11-element array, indices 0 to 10, matching the highest slot in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public EnterpriseReportViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order fixes which superclass field gets which view: slot 10 becomes nameText, 2
        // remarkInput, 3 subtitleText, 1 headingText and 4 titleBar.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[10]
            , (android.view.View) bindings[8]
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (android.view.View) bindings[7]
            , (com.beltadex.ant.ui.view.ImmersiveTitleBar) bindings[4]
        );
        // Clears the tags on the root and on each view that executeBindings writes to.
        this.remarkInput.setTag(null);
        this.subtitleText.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.headingText.setTag(null);
        setRootTag(root);
        // Narrows the all-ones starting mask to 0x10 and schedules the first pass, which writes
        // all three bound views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 appears in all three masks of executeBindings, so a full pass rewrites
                // heading, subtitle and remark even though this assignment drops their own bits.
                mDirtyFlags = 0x10L;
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
        // Ids 42, 50, 65 and 20 route to heading, subtitle, summary and remark, and unknown ids
        // return false. A non-String value for a known id throws ClassCastException.
        if (42 == variableId) {
            setHeading((java.lang.String) variable);
        }
        else if (50 == variableId) {
            setSubtitle((java.lang.String) variable);
        }
        else if (65 == variableId) {
            setSummary((java.lang.String) variable);
        }
        else if (20 == variableId) {
            setRemark((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHeading(@Nullable java.lang.String Heading) {
        this.heading = Heading;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }
    @Override
    public void setSubtitle(@Nullable java.lang.String Subtitle) {
        this.subtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    @Override
    public void setSummary(@Nullable java.lang.String Summary) {
        this.summary = Summary;
    }
    /**
     * This setter is not declared in EnterpriseReportViewBinding, so callers reach it only through
     * this class or through setVariable with id 20.
     */
    public void setRemark(@Nullable java.lang.String Remark) {
        this.remark = Remark;
        synchronized(this) {
            // Bit 0x8 pairs with 0x10 in the remark mask 0x18.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (0 local fields), so this always reports no change.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        java.lang.String heading = this.heading;
        java.lang.String subtitle = this.subtitle;
        java.lang.String remark = this.remark;

        // After setRemark alone the copied mask is 0x8. 0x8 & 0x18 is non-zero, so remarkInput is
        // written, while 0x8 & 0x12 and 0x8 & 0x11 are 0, so the other two views keep their text.
        if ((dirtyFlags & 0x18L) != 0) {
            // Writing remark replaces whatever is currently in remarkInput; the adapter skips the
            // write when the content is the same.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.remarkInput, remark);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.headingText, heading);
        }
    }
    /* flag mapping
        flag 0 (0x1L): heading
        flag 1 (0x2L): subtitle
        flag 3 (0x8L): remark
        flag 4 (0x10L): invalidateAll
    flag mapping end*/
}
