/*
 * Connects the report layout's views to four string variables. Each setter stores its string, sets
 * one dirty bit and requests a rebind. `executeBindings` then copies into a view only the strings
 * whose bit is set, or all of them after `invalidateAll`. The static id table places untagged
 * views into slots 5 to 14 of the binding array; slots 0 to 4 hold the root and the four
 * text-bound views.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.beltadex.ant.R;

public class ReportViewBindingImpl extends ReportViewBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to array slots for views that carry no binding expression. `mapBindings`
     * stores each such view at the slot given here, which the constructor then reads by index.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.view_title_action, 5);
        sViewsWithIds.put(R.id.report_section_divider, 6);
        sViewsWithIds.put(R.id.report_hint_view, 7);
        sViewsWithIds.put(R.id.report_icon_view, 8);
        sViewsWithIds.put(R.id.report_bottom_divider, 9);
        sViewsWithIds.put(R.id.rv_report_media, 10);
        sViewsWithIds.put(R.id.report_footer_divider, 11);
        sViewsWithIds.put(R.id.report_top_divider, 12);
        sViewsWithIds.put(R.id.report_counter_view, 13);
        sViewsWithIds.put(R.id.report_back_button, 14);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;
    @NonNull
    public final TextView mboundView1;

    public ReportViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the size of the array: slots 0 to 4 for tagged views plus the ten slots 5 to 14 in
        // the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    public ReportViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are registered, which is why `onFieldChange` always
        // returns false. The indices must stay in step with the id table, for example
        // `bindings[14]` is the view registered for `R.id.report_back_button`.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[14]
            , (android.view.View) bindings[12]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[13]
            , (android.view.View) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (android.view.View) bindings[11]
            , (com.beltadex.ant.ui.view.ImmersiveTitleBar) bindings[5]
            );
        // Only the views that receive text have their tags cleared, because only tagged views were
        // mapped through tags.
        this.contentInput.setTag(null);
        this.subtitleView.setTag(null);
        this.titleView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Slot 1 is a text view with no field in the base class; it shows `summary`.
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // The field initializer sets every bit, but that value is overwritten here with the
        // invalidate-all bit once the field initializers have run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every mask in `executeBindings`, so this one bit refreshes all
                // four text views.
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
        // Variable ids 42, 50, 65 and 20 select title, subtitle, summary and content; any other id
        // returns false.
        if (42 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (50 == variableId) {
            setSubtitle((java.lang.String) variable);
        }
        else if (65 == variableId) {
            setSummary((java.lang.String) variable);
        }
        else if (20 == variableId) {
            setContent((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        this.title = Title;
        synchronized(this) {
            // Bit 0x1 falls only in mask 0x11, so only `titleView` is rewritten.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }
    @Override
    public void setSubtitle(@Nullable java.lang.String Subtitle) {
        this.subtitle = Subtitle;
        synchronized(this) {
            // Bit 0x2 falls only in mask 0x12, so only `subtitleView` is rewritten.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    @Override
    public void setSummary(@Nullable java.lang.String Summary) {
        this.summary = Summary;
        synchronized(this) {
            // Bit 0x4 falls only in mask 0x14, so only the slot-1 summary view is rewritten.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }
    /**
     * This setter is declared only in this class, so `setVariable` with id 20 or a direct
     * reference to this class is needed to reach it. Bit 0x8 falls only in mask 0x18, so the
     * `EditText` is written only when content itself changes.
     */
    public void setContent(@Nullable java.lang.String Content) {
        this.content = Content;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is registered as an observable (local field count 0), so there is no field
        // change to handle.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock keeps any bit that a setter sets during
        // this pass for the next rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String Title = title;
        java.lang.String Subtitle = subtitle;
        java.lang.String Summary = summary;
        java.lang.String Content = content;

        // Example: `setTitle` then `setSummary` before a pass give flags 0x5. That matches 0x11
        // and 0x14 only, so the content input keeps whatever the user has typed.
        if ((dirtyFlags & 0x18L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contentInput, Content);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, Subtitle);
        }
        // Both `title` and `subtitle` may be null, and they are passed on unchanged to the
        // adapter.
        if ((dirtyFlags & 0x11L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, Title);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, Summary);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): title
        flag 1 (0x2L): subtitle
        flag 2 (0x4L): summary
        flag 3 (0x8L): content
        flag 4 (0x10L): invalidate all
    flag mapping end*/
}
