/*
 * Binds a conversation options popup to two models: the mute label and the archive row's
 * visibility come from `ConversationMediaState`, and four click handlers come from
 * `ChatOptionsModel`. Setters and observable callbacks only set bits in `mDirtyFlags` and request
 * a rebind. `executeBindings` later takes those bits and updates only the views whose inputs
 * changed. The two `ObservableBoolean` fields of the media state are registered as local
 * observables 0 and 1, so changing them triggers a partial rebind without calling a setter again.
 * The click listeners are created once and pointed at the current model on each rebind.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.core.main.chat.options.model.ChatOptionsModel;
import app.core.main.chat.conversation.state.ConversationMediaState;
import com.beltadex.ant.R;

public class PopupConversationOptionsBindingImpl extends PopupConversationOptionsBinding  {

    /**
     * Neither table is needed here: the layout has no included layouts and no id-only views, so
     * every view in the array comes from a tagged view.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // click listeners, reused across rebinds
    @Nullable
    public com.beltadex.ant.databinding.PopupConversationOptionsBindingImpl.SecondOptionClickListener mPresenterFOnClickAndroi;
    @Nullable
    public com.beltadex.ant.databinding.PopupConversationOptionsBindingImpl.FourthOptionClickListener mPresenterVOnClickAndroid;
    @Nullable
    public com.beltadex.ant.databinding.PopupConversationOptionsBindingImpl.FirstOptionClickListener mPresenterBOnClickAndroid;
    @Nullable
    public com.beltadex.ant.databinding.PopupConversationOptionsBindingImpl.ThirdOptionClickListener mPresenterPOnClickAndroi;

    /**
     * `mapBindings` fills a 5-slot array: slot 0 is the root `ConstraintLayout` and slots 1 to 4
     * are the four option `TextView`s.
     */
    public PopupConversationOptionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public PopupConversationOptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots that `updateRegistration` uses, slot 0 for
        // `isMute` and slot 1 for `archive`; `onFieldChange` switches on the same two ids.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Clearing each tag after mapping frees the view's tag, because `mapBindings` has already
        // used it to place the view in the array.
        this.muteOption.setTag(null);
        this.blockOption.setTag(null);
        this.archiveOption.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.deleteOption.setTag(null);
        // Stores this binding on the root view so the library can find the binding again from the
        // view.
        setRootTag(root);
        // The field initializer's all-ones value is replaced here by the single invalidate-all
        // bit, which still makes the first pass refresh every view.
        invalidateAll();
    }

    /**
     * Setting only 0x10 is enough because 0x10 is part of every mask in `executeBindings` (0x15,
     * 0x16, 0x17, 0x18), so every view-updating block runs.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any leftover bit counts as pending, including the bit left by `invalidateAll` before the
        // first pass.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Variable id 80 routes to the secondary option and 86 to the primary option; any other id
        // returns false so the caller knows this layout has no such variable.
        boolean variableSet = true;
        if (80 == variableId) {
            setSecondaryOption((ConversationMediaState) variable);
        }
        else if (86 == variableId) {
            setPrimaryOption((ChatOptionsModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSecondaryOption(@Nullable ConversationMediaState SecondaryOption) {
        // Flag 0x4 makes both media blocks run (masks 0x15 and 0x16), so the mute text and archive
        // visibility are recomputed, and the observables of the new object are registered in place
        // of the old ones.
        this.mSecondaryOption = SecondaryOption;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(80);
        super.requestRebind();
    }
    @Override
    public void setPrimaryOption(@Nullable ChatOptionsModel PrimaryOption) {
        // Flag 0x8 falls only in mask 0x18, so a new primary option rebuilds the click listeners
        // and leaves the text and visibility alone.
        this.mPrimaryOption = PrimaryOption;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(86);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // `localFieldId` is the slot passed to `updateRegistration`; unknown slots return false
        // and mark nothing dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeSecondaryOptionIsMute((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeSecondaryOptionArchive((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeSecondaryOptionIsMute(androidx.databinding.ObservableBoolean SecondaryOptionIsMute, int fieldId) {
        // Only `fieldId` 0, the whole-value change an `ObservableBoolean` reports, marks the mute
        // text dirty with 0x1; other ids return false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeSecondaryOptionArchive(androidx.databinding.ObservableBoolean SecondaryOptionArchive, int fieldId) {
        // Same rule for the archive observable, which sets 0x2 so that only the visibility block
        // (mask 0x16) reruns.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the same lock the setters use, so a change that
        // arrives while views are being updated sets a fresh bit and is handled by the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableBoolean secondaryOptionIsMute = null;
        java.lang.String muteOptionIconc = null;
        androidx.databinding.ObservableBoolean secondaryOptionArchive = null;
        ConversationMediaState secondaryOption = mSecondaryOption;
        ChatOptionsModel primaryOption = mPrimaryOption;
        boolean secondaryOptionIsMute1 = false;
        int archiveVisibility = 0;
        boolean secondaryOptionArchive1 = false;
        com.beltadex.ant.databinding.PopupConversationOptionsBindingImpl.SecondOptionClickListener muteOptionListener = null;
        com.beltadex.ant.databinding.PopupConversationOptionsBindingImpl.FourthOptionClickListener deleteOptionListener = null;
        com.beltadex.ant.databinding.PopupConversationOptionsBindingImpl.FirstOptionClickListener blockOptionListener = null;
        com.beltadex.ant.databinding.PopupConversationOptionsBindingImpl.ThirdOptionClickListener archiveOptionListener = null;

        // 0x17 covers mute, archive, secondary option and invalidate-all. If only the primary
        // option changed (0x8), this block is skipped and the media locals keep their defaults,
        // which the later masks never read.
        if ((dirtyFlags & 0x17L) != 0) {


            // 0x15 matches a changed `isMute` (0x1), a new secondary option (0x4) or
            // invalidate-all (0x10). A change to `archive` alone (0x2) does not touch the mute
            // text.
            if ((dirtyFlags & 0x15L) != 0) {

                if (secondaryOption != null) {
                    // read secondaryOption.isMute
                    secondaryOptionIsMute = secondaryOption.isMute;
                }
                // Registration happens even when the value is null, so a previously watched
                // observable is dropped when the state or its field becomes null.
                updateRegistration(0, secondaryOptionIsMute);

                    if (secondaryOptionIsMute != null) {
                        // read secondaryOption.isMute.get()
                        secondaryOptionIsMute1 = secondaryOptionIsMute.get();
                    }


                if((dirtyFlags & 0x15L) != 0) {
                    if(secondaryOptionIsMute1) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                // With no state or no observable, `secondaryOptionIsMute1` stays false and the
                // label falls back to `R.string.conversation_list_mute`. The text is looked up
                // through `deleteOption`'s resources, which are the same for every view in the
                // popup.
                muteOptionIconc = ((secondaryOptionIsMute1) ? (deleteOption.getResources().getString(2131821652)) : (deleteOption.getResources().getString(R.string.conversation_list_mute)));
            }
            if ((dirtyFlags & 0x16L) != 0) {


                // Example: the `archive` observable fires, giving flags 0x2. That matches 0x17 and
                // 0x16 but not 0x15, so only archive visibility is recomputed.
                if (secondaryOption != null) {
                    // read secondaryOption.archive
                    secondaryOptionArchive = secondaryOption.archive;
                }
                // Slot 1 must match the `case 1` in `onFieldChange`, or archive changes would be
                // routed to the mute handler.
                updateRegistration(1, secondaryOptionArchive);


                if ((dirtyFlags & 0x16L) != 0) {
                    if (secondaryOptionArchive != null) {
                        // read secondaryOption.archive.get()
                        secondaryOptionArchive1 = secondaryOptionArchive.get();
                    }


                    if((dirtyFlags & 0x16L) != 0) {
                        if(secondaryOptionArchive1) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                    }
                }
                    // read secondaryOption.archive.get() ? View.VISIBLE : View.GONE
                    archiveVisibility = ((secondaryOptionArchive1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // Mask 0x18 reacts only to a new primary option or invalidate-all; observable changes
        // never rebuild the listeners.
        if ((dirtyFlags & 0x18L) != 0) {


                // When the model is null the four locals stay null, and the block below clears all
                // the click listeners instead of leaving handlers bound to an old model.
                if (primaryOption != null) {
                    // read (presenter)::onMuteOptionClick(v)
                    muteOptionListener = (((mPresenterFOnClickAndroi == null) ? (mPresenterFOnClickAndroi = new com.beltadex.ant.databinding.PopupConversationOptionsBindingImpl.SecondOptionClickListener()) : mPresenterFOnClickAndroi).setValue(primaryOption));
                    // read (presenter)::onDeleteOptionClick(v)
                    deleteOptionListener = (((mPresenterVOnClickAndroid == null) ? (mPresenterVOnClickAndroid = new com.beltadex.ant.databinding.PopupConversationOptionsBindingImpl.FourthOptionClickListener()) : mPresenterVOnClickAndroid).setValue(primaryOption));
                    // read (presenter)::onBlockOptionClick(v)
                    blockOptionListener = (((mPresenterBOnClickAndroid == null) ? (mPresenterBOnClickAndroid = new com.beltadex.ant.databinding.PopupConversationOptionsBindingImpl.FirstOptionClickListener()) : mPresenterBOnClickAndroid).setValue(primaryOption));
                    // read (presenter)::onArchiveOptionClick(v)
                    archiveOptionListener = (((mPresenterPOnClickAndroi == null) ? (mPresenterPOnClickAndroi = new com.beltadex.ant.databinding.PopupConversationOptionsBindingImpl.ThirdOptionClickListener()) : mPresenterPOnClickAndroi).setValue(primaryOption));
                }
        }
        if ((dirtyFlags & 0x18L) != 0) {

            // These run under the same mask as the listener block above, so views are only handed
            // listeners that were computed in this pass.
            this.muteOption.setOnClickListener(muteOptionListener);
            this.blockOption.setOnClickListener(blockOptionListener);
            this.archiveOption.setOnClickListener(archiveOptionListener);
            this.deleteOption.setOnClickListener(deleteOptionListener);
        }
        if ((dirtyFlags & 0x16L) != 0) {

            // A missing or false `archive` value leaves `archiveVisibility` as `GONE`, which hides
            // the row rather than leaving a gap.
            this.archiveOption.setVisibility(archiveVisibility);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.muteOption, muteOptionIconc);
        }
    }
    /**
     * `setValue` returns this only for a non-null model; with null it returns null, so the caller
     * would set no listener. `onClick` forwards the clicked view to the model's block handler.
     */
    public static class FirstOptionClickListener implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public FirstOptionClickListener setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onBlockOptionClick(arg0); 
        }
    }
    /**
     * Same pattern as the other option listeners, forwarding clicks to the model's mute handler.
     */
    public static class SecondOptionClickListener implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public SecondOptionClickListener setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onMuteOptionClick(arg0); 
        }
    }
    /**
     * Same pattern, forwarding clicks to the model's archive handler.
     */
    public static class ThirdOptionClickListener implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public ThirdOptionClickListener setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onArchiveOptionClick(arg0); 
        }
    }
    /**
     * Same pattern, forwarding clicks to the model's delete handler.
     */
    public static class FourthOptionClickListener implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public FourthOptionClickListener setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onDeleteOptionClick(arg0); 
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): secondaryOption.isMute
        flag 1 (0x2L): secondaryOption.archive
        flag 2 (0x4L): secondaryOption
        flag 3 (0x8L): primaryOption
        flag 4 (0x10L): invalidate all
        flag 5 (0x20L): secondaryOption.isMute.get() is false
        flag 6 (0x40L): secondaryOption.isMute.get() is true
        flag 7 (0x80L): secondaryOption.archive.get() is false
        flag 8 (0x100L): secondaryOption.archive.get() is true
    flag mapping end*/
}
