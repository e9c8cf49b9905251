/*
 * Binds eight values to one chat file row: four Booleans set view visibility and four Strings fill
 * labels. Each setter owns one of bits 0 to 7 in mDirtyFlags, sets it under the lock, notifies its
 * id and requests a rebind. executeBindings takes a copy of the flags and clears them. Each block
 * then tests its own bit together with the catch-all bit 0x100, so only views whose input changed
 * are rewritten. The constructor maps eleven slots, clears the binder's tags and calls
 * invalidateAll so every view is set on the first pass.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ChatFileListItemBindingImpl extends ChatFileListItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    // view ids mapped to their index in the bindings array
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the barrier is listed, at slot 10. Slots 0 to 9 are the root and the views with
        // bound expressions.
        sViewsWithIds.put(2131296882, 10);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ChatFileListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public ChatFileListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the superclass parameter order. For example, slot 3 is the file
        // icon and slot 9 the progress ring, so swapping two entries would bind a value to the
        // wrong view.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.Barrier) bindings[10]
            , (android.widget.TextView) bindings[8]
            , (com.beltadex.ant.ui.view.RingProgressView) bindings[9]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tags the binder used to locate each bound view, including the root at slot 0.
        this.fileIcon.setTag(null);
        this.fileNameLabel.setTag(null);
        this.fileSizeLabel.setTag(null);
        this.actionIcon.setTag(null);
        this.detailLabel.setTag(null);
        this.rootLayout =  (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressRing.setTag(null);
        this.statusIcon.setTag(null);
        this.statusLabel.setTag(null);
        this.dateLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is the catch-all bit, bit 8 in the flag mapping. Every update block below
                // tests it together with its own bit.
                mDirtyFlags = 0x100L;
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
        // Each id matches the one its setter notifies. An unknown id changes nothing and returns
        // false.
        if (52 == variableId) {
            setShowProgress((java.lang.Boolean) variable);
        }
        else if (70 == variableId) {
            setShowStatusIcon((java.lang.Boolean) variable);
        }
        else if (18 == variableId) {
            setFileName((java.lang.String) variable);
        }
        else if (31 == variableId) {
            setFileSize((java.lang.String) variable);
        }
        else if (29 == variableId) {
            setShowDetail((java.lang.Boolean) variable);
        }
        else if (85 == variableId) {
            setFileDate((java.lang.String) variable);
        }
        else if (51 == variableId) {
            setShowAction((java.lang.Boolean) variable);
        }
        else if (79 == variableId) {
            setStatusText((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setShowProgress(@Nullable java.lang.Boolean ShowProgress) {
        this.mShowProgress = ShowProgress;
        synchronized(this) {
            // Bits 0 to 7 follow the flag mapping order, so a change here only affects blocks
            // whose mask contains 0x1.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(52);
        super.requestRebind();
    }
    @Override
    public void setShowStatusIcon(@Nullable java.lang.Boolean ShowStatusIcon) {
        this.mShowStatusIcon = ShowStatusIcon;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(70);
        super.requestRebind();
    }
    @Override
    public void setFileName(@Nullable java.lang.String FileName) {
        this.mFileName = FileName;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    @Override
    public void setFileSize(@Nullable java.lang.String FileSize) {
        this.mFileSize = FileSize;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    @Override
    public void setShowDetail(@Nullable java.lang.Boolean ShowDetail) {
        this.mShowDetail = ShowDetail;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    @Override
    public void setFileDate(@Nullable java.lang.String FileDate) {
        this.mFileDate = FileDate;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(85);
        super.requestRebind();
    }
    @Override
    public void setShowAction(@Nullable java.lang.Boolean ShowAction) {
        this.mShowAction = ShowAction;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }
    @Override
    public void setStatusText(@Nullable java.lang.String StatusText) {
        this.mStatusText = StatusText;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(79);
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
        java.lang.Boolean showProgress = mShowProgress;
        java.lang.Boolean showStatusIcon = mShowStatusIcon;
        java.lang.String fileName = mFileName;
        java.lang.String fileSize = mFileSize;
        java.lang.Boolean showDetail = mShowDetail;
        java.lang.String fileDate = mFileDate;
        java.lang.Boolean showAction = mShowAction;
        java.lang.String statusText = mStatusText;

        int showProgressViewVISIBLEViewGONE = 0;
        int showStatusIconViewVISIBLEViewGONE = 0;
        int showDetailViewVISIBLEViewGONE = 0;
        int showActionViewVISIBLEViewGONE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxShowProgress = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxShowStatusIcon = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxShowDetail = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxShowAction = false;

        // Mask 0x101 is the showProgress bit plus the catch-all. The same pattern with 0x102,
        // 0x110 and 0x140 guards showStatusIcon, showDetail and showAction.
        if ((dirtyFlags & 0x101L) != 0) {
            // safeUnbox turns null into false, so an unset flag hides the view it controls.
            androidxDatabindingViewDataBindingSafeUnboxShowProgress = androidx.databinding.ViewDataBinding.safeUnbox(showProgress);

                if ((dirtyFlags & 0x101L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxShowProgress) {
                            // Bits 9 to 16 record which branch each Boolean took, as named in the
                            // flag mapping.
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
            if ((dirtyFlags & 0x101L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxShowProgress) {
                        showProgressViewVISIBLEViewGONE = View.VISIBLE;
                }
                else {
                        showProgressViewVISIBLEViewGONE = View.GONE;
                }
            }
        }
        if ((dirtyFlags & 0x102L) != 0) {
            androidxDatabindingViewDataBindingSafeUnboxShowStatusIcon = androidx.databinding.ViewDataBinding.safeUnbox(showStatusIcon);

                if ((dirtyFlags & 0x102L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxShowStatusIcon) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
            if ((dirtyFlags & 0x102L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxShowStatusIcon) {
                        showStatusIconViewVISIBLEViewGONE = View.VISIBLE;
                }
                else {
                        showStatusIconViewVISIBLEViewGONE = View.GONE;
                }
            }
        }
        if ((dirtyFlags & 0x110L) != 0) {
            androidxDatabindingViewDataBindingSafeUnboxShowDetail = androidx.databinding.ViewDataBinding.safeUnbox(showDetail);

                if ((dirtyFlags & 0x110L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxShowDetail) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
            if ((dirtyFlags & 0x110L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxShowDetail) {
                        showDetailViewVISIBLEViewGONE = View.VISIBLE;
                }
                else {
                        showDetailViewVISIBLEViewGONE = View.GONE;
                }
            }
        }
        if ((dirtyFlags & 0x140L) != 0) {
            androidxDatabindingViewDataBindingSafeUnboxShowAction = androidx.databinding.ViewDataBinding.safeUnbox(showAction);

                if ((dirtyFlags & 0x140L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxShowAction) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
            if ((dirtyFlags & 0x140L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxShowAction) {
                        showActionViewVISIBLEViewGONE = View.VISIBLE;
                }
                else {
                        showActionViewVISIBLEViewGONE = View.GONE;
                }
            }
        }
        // The file icon and the progress ring take opposite values, so only one of them is shown.
        if ((dirtyFlags & 0x101L) != 0) {
            this.fileIcon.setVisibility(androidxDatabindingViewDataBindingSafeUnboxShowProgress ? View.GONE : View.VISIBLE);
            this.progressRing.setVisibility(showProgressViewVISIBLEViewGONE);
        }
        // Each text mask pairs one string's bit with 0x100: 0x104 for fileName, 0x108 for
        // fileSize, 0x180 for statusText and 0x120 for fileDate. For example, a lone setFileName
        // sets 0x4, which matches 0x104 and no other mask, so only the name label is rewritten.
        if ((dirtyFlags & 0x104L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileNameLabel, fileName);
        }
        if ((dirtyFlags & 0x108L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fileSizeLabel, fileSize);
        }
        if ((dirtyFlags & 0x140L) != 0) {
            // Only the action icon reads showAction, and only the detail label reads showDetail,
            // so each of these values affects a single view.
            this.actionIcon.setVisibility(showActionViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x110L) != 0) {
            this.detailLabel.setVisibility(showDetailViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x102L) != 0) {
            this.statusIcon.setVisibility(showStatusIconViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x180L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusLabel, statusText);
        }
        if ((dirtyFlags & 0x120L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateLabel, fileDate);
        }
    }
    /**
     * Every bit is set until the constructor's invalidateAll replaces them with 0x100. Zero means
     * nothing is pending.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): showProgress
        flag 1 (0x2L): showStatusIcon
        flag 2 (0x4L): fileName
        flag 3 (0x8L): fileSize
        flag 4 (0x10L): showDetail
        flag 5 (0x20L): fileDate
        flag 6 (0x40L): showAction
        flag 7 (0x80L): statusText
        flag 8 (0x100L): any
        flag 9 (0x200L): showAction false
        flag 10 (0x400L): showAction true
        flag 11 (0x800L): showProgress false
        flag 12 (0x1000L): showProgress true
        flag 13 (0x2000L): showDetail false
        flag 14 (0x4000L): showDetail true
        flag 15 (0x8000L): showStatusIcon false
        flag 16 (0x10000L): showStatusIcon true
    flag mapping end*/
}
