/*
 * Binds the conversation screen's view tree to two variables: a ConversationMediaState record and
 * a ChatOptionsModel view model. Setters and observable-change callbacks only set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock, reads the record's ObservableBoolean flags, and applies visibility, checked state and
 * click listeners only where a matching bit is set. The title include and the view-stub layouts
 * receive the same two variables and are executed at the end of each pass, while click listeners
 * are small cached objects that forward the clicked view to the view model.
 */
package com.beltadex.ant.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.beltadex.ant.R;

import app.core.main.chat.conversation.state.ConversationMediaState;
import app.core.main.chat.options.model.ChatOptionsModel;

/**
 * Holds the extra views not kept by the base class, the listener cache and the dirty-bit state
 * that every setter, callback and executeBindings share.
 */
public class ConversationViewBindingImpl extends ConversationViewBinding {

    /**
     * Describes the single include: slot 1 (containerLayout) holds layout_conversation_title,
     * whose binding lands in slot 23 and becomes titleBinding. The 40 is the size of the bindings
     * array that mapBindings fills.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(40);
        sIncludes.setIncludes(1, 
            new String[] {"layout_conversation_title"},
            new int[] {23},
            new int[] {R.layout.layout_conversation_title});
        // Maps view ids to bindings-array slots for views that have an id but no binding
        // expression, so mapBindings can place them. Slots 2, 5, 17, 21, 22 and 29 are later cast
        // to ViewStub and wrapped in ViewStubProxy.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.attach_upload_bg, 2);
        sViewsWithIds.put(R.id.mic_container, 5);
        sViewsWithIds.put(R.id.mic_lock_reveal_stub, 17);
        sViewsWithIds.put(R.id.revealable_button, 21);
        sViewsWithIds.put(R.id.sticker_layout, 22);
        sViewsWithIds.put(R.id.background_view, 24);
        sViewsWithIds.put(R.id.cl_conversation_view, 25);
        sViewsWithIds.put(R.id.container_layout, 26);
        sViewsWithIds.put(R.id.emoji_drawer_placeholder, 27);
        sViewsWithIds.put(R.id.gif_and_cancel_layout, 28);
        sViewsWithIds.put(R.id.sticker_and_cancel_layout, 29);
        sViewsWithIds.put(R.id.mic_and_cancel_layout, 30);
        sViewsWithIds.put(R.id.cancel_mark, 31);
        sViewsWithIds.put(R.id.gallery_placeholder, 32);
        sViewsWithIds.put(R.id.recording_layout, 33);
        sViewsWithIds.put(R.id.recording_ctr, 34);
        sViewsWithIds.put(R.id.file_gallery, 35);
        sViewsWithIds.put(R.id.record_place_holder, 36);
        sViewsWithIds.put(R.id.record_locked_finger, 37);
        sViewsWithIds.put(R.id.group_select_layout, 38);
        sViewsWithIds.put(R.id.select_layout, 39);
    }

    /**
     * Cached listener objects, created on the first bind with a non-null view model and reused
     * afterwards; setValue re-points each one at the current view model.
     */
    public OnClickListenerImpl11 mViewModelBackCallbackListener;
    public OnClickListenerImpl2 mViewModelSetTopCallBackListener;
    public OnClickListenerImpl3 mViewModelCheckedEmojiListener;
    public OnClickListenerImpl4 mViewModelCheckedCameraListener;
    public OnClickListenerImpl5 mViewModelCheckedStickerListener;
    public OnClickListenerImpl6 mViewModelDoForwardCallbackListener;
    public OnClickListenerImpl7 mViewModelAddContactsCallBackListener;
    public OnClickListenerImpl8 mViewModelCheckedAudioListener;
    public OnClickListenerImpl9 mViewModelScrollMessageListToLastMessageListener;
    public OnClickListenerImpl10 mViewModelCheckedGifListener;
    public OnClickListenerImpl1 mViewModelUnBlockCallBackListener;
    /**
     * Pending-change bits: 0x1 and 0x4 to 0x100 mark the record's observable flags, 0x2 the title
     * binding, 0x200 a new record, 0x400 a new view model and 0x800 a full invalidation. Higher
     * bits are only set on the local copy during executeBindings. Starts with every bit set until
     * the constructor's invalidateAll narrows it to 0x800.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final LinearLayout containerLayout;
    /**
     * Slots 18 and 20; both follow the same editor visibility as editorView, overlay and sender.
     */
    @NonNull
    public final View recordLockedArrow;
    @NonNull
    public final View recordLockedFinger;

    /**
     * mapBindings walks root and fills the 40-slot array using sIncludes and sViewsWithIds; slot 0
     * is root itself and is cast to InputAwareLayout below.
     */
    public ConversationViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 40
            , sIncludes, sViewsWithIds));
    }
    public ConversationViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 9 is the number of observable registration slots, matching localFieldId 0 to 8 in
        // onFieldChange. Stub slots are wrapped in ViewStubProxy so their layouts can be bound
        // once inflated.
        super(bindingComponent, root, 9
            , new androidx.databinding.ViewStubProxy((ViewStub) bindings[29])
            , (ImageView) bindings[3]
            , (ImageView) bindings[13]
            , (ImageView) bindings[15]
            , (ImageView) bindings[16]
            , (ImageView) bindings[14]
            , (com.beltadex.ant.components.location.SignalMapView) bindings[36]
            , (com.beltadex.ant.ui.view.ChatAttachmentPanelView) bindings[37]
            , (TextView) bindings[27]
            , new androidx.databinding.ViewStubProxy((ViewStub) bindings[2])
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
            , (com.beltadex.ant.ui.view.ChatBackgroudView) bindings[24]
            , (com.beltadex.ant.ui.view.ChatEditorView) bindings[7]
            , (CheckBox) bindings[11]
            , (CheckBox) bindings[12]
            , (CheckBox) bindings[9]
            , (CheckBox) bindings[8]
            , (CheckBox) bindings[10]
            , (com.beltadex.ant.ui.chat.widgets.ConversationRecyclerView) bindings[26]
            , (android.widget.Space) bindings[31]
            , new androidx.databinding.ViewStubProxy((ViewStub) bindings[21])
            , (android.widget.Space) bindings[30]
            , (View) bindings[6]
            , (android.widget.Space) bindings[35]
            , (gallery.ui.widget.SendGallerySelectorView) bindings[34]
            , (android.widget.Space) bindings[32]
            , (android.widget.Space) bindings[33]
            , new androidx.databinding.ViewStubProxy((ViewStub) bindings[17])
            , new androidx.databinding.ViewStubProxy((ViewStub) bindings[5])
            , (com.beltadex.ant.components.InputAwareLayout) bindings[0]
            , (ImageView) bindings[4]
            , new androidx.databinding.ViewStubProxy((ViewStub) bindings[22])
            , (com.beltadex.ant.ui.view.ChatSender) bindings[19]
            , (com.beltadex.ant.databinding.ConversationTitleViewBinding) bindings[23]
            , (TextView) bindings[28]
            , (com.beltadex.ant.sticker.view.BottomPackStickersView) bindings[38]
            , (com.beltadex.ant.sticker.view.StickerPreviewView) bindings[39]
            );
        // Each stub proxy is given this binding as its parent, so a binding created when the stub
        // inflates belongs to this one.
        this.attachUploadBg.setContainingBinding(this);
        // Views that carry binding expressions have the tag that mapBindings used to find them
        // cleared, leaving the tag free.
        this.cameraButton.setTag(null);
        this.micButton.setTag(null);
        this.stickerButton.setTag(null);
        this.emojiButton.setTag(null);
        this.gifButton.setTag(null);
        this.gifAndCancelLayout.setContainingBinding(this);
        this.editorView.setTag(null);
        this.selectAllCheck.setTag(null);
        this.forwardCheck.setTag(null);
        this.muteCheck.setTag(null);
        this.pinCheck.setTag(null);
        this.blockCheck.setTag(null);
        this.micAndCancelLayout.setContainingBinding(this);
        this.overlay.setTag(null);
        this.containerLayout = (android.widget.LinearLayout) bindings[1];
        this.containerLayout.setTag(null);
        this.recordLockedArrow = (View) bindings[18];
        this.recordLockedArrow.setTag(null);
        this.recordLockedFinger = (View) bindings[20];
        this.recordLockedFinger.setTag(null);
        this.stickerAndCancelLayout.setContainingBinding(this);
        this.micContainer.setContainingBinding(this);
        this.inputAwareLayout.setTag(null);
        this.recordingCtr.setTag(null);
        this.recordingLayout.setContainingBinding(this);
        this.sender.setTag(null);
        // Makes this binding the title binding's parent, so the title binding's rebind requests go
        // through this binding.
        setContainedBinding(this.titleBinding);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Marks everything dirty so the first executeBindings applies every value, even while both
        // variables are still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x800 alone is enough because each mask in executeBindings that tests the taken
                // bits directly contains it, so every flag, listener and child variable is
                // recomputed.
                mDirtyFlags = 0x800L;
        }
        // The title include keeps its own dirty state, so it has to be invalidated separately.
        titleBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending work if this binding or the title include has unapplied changes; the
        // stub bindings are not consulted.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 80 and 87 are the same ids used in executeBindings to pass the record and viewModel
        // to the stub bindings. Any other id returns false so the caller knows it was not taken,
        // and a value of the wrong type throws ClassCastException.
        if (80 == variableId) {
            setRecord((ConversationMediaState) variable);
        }
        else if (87 == variableId) {
            setViewModel((ChatOptionsModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setRecord(@Nullable ConversationMediaState Record) {
        // The new record's observables are not registered here; executeBindings does that through
        // updateRegistration on the next pass, since 0x200 is in every mask that reads a record
        // flag.
        this.mRecord = Record;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        // notifyPropertyChanged informs observers of this binding; requestRebind then schedules
        // executeBindings.
        notifyPropertyChanged(80);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable ChatOptionsModel ViewModel) {
        // Bit 0x400 only reaches the listener and view-model branch (mask 0xc00), so no record
        // flag is re-read for a view-model change.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(87);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Forwarded so the title include observes its data with the same lifecycle owner.
        super.setLifecycleOwner(lifecycleOwner);
        this.titleBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 selectAllChecked, 2 pinChecked,
        // 3 muteChecked, 4 blockChecked, 5 multiSelectMode, 6 hideActions, 7 hideEditor, 8
        // forwardChecked, and 1 the title binding. Each handler's number is the dirty bit it sets,
        // not its slot.
        switch (localFieldId) {
            case 0 :
                return onFlag1Changed((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onTitleBindingChanged((com.beltadex.ant.databinding.ConversationTitleViewBinding) object, fieldId);
            case 2 :
                return onFlag4Changed((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onFlag8Changed((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onFlag16Changed((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onFlag32Changed((androidx.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onFlag64Changed((androidx.databinding.ObservableBoolean) object, fieldId);
            case 7 :
                return onFlag128Changed((androidx.databinding.ObservableBoolean) object, fieldId);
            case 8 :
                return onFlag256Changed((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        // An unknown slot returns false, so no rebind is requested.
        return false;
    }
    /**
     * Field id 0 is the whole-object change an ObservableBoolean reports when it is set. Returning
     * true makes the base class request a rebind, while other ids change nothing.
     */
    public final boolean onFlag1Changed(androidx.databinding.ObservableBoolean Flag1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x2 when the title binding reports a whole-object change.
     */
    public final boolean onTitleBindingChanged(com.beltadex.ant.databinding.ConversationTitleViewBinding TitleBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * pinChecked: bit 0x4 only reaches the pin check, through mask 0xa04.
     */
    public final boolean onFlag4Changed(androidx.databinding.ObservableBoolean Flag4, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * muteChecked: bit 0x8 only reaches the mute check, through mask 0xa08.
     */
    public final boolean onFlag8Changed(androidx.databinding.ObservableBoolean Flag8, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * blockChecked: bit 0x10 only reaches the block check, through mask 0xa10.
     */
    public final boolean onFlag16Changed(androidx.databinding.ObservableBoolean Flag16, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * multiSelectMode: bit 0x20 is in 0xae0 but not in 0xac0, so button and check visibility are
     * recomputed while editor visibility is not reapplied.
     */
    public final boolean onFlag32Changed(androidx.databinding.ObservableBoolean Flag32, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * hideActions: bit 0x40 is in both 0xae0 and 0xac0, so the editor, button and check visibility
     * are all recomputed.
     */
    public final boolean onFlag64Changed(androidx.databinding.ObservableBoolean Flag64, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * hideEditor: bit 0x80 falls in the same masks as hideActions, because both feed inputHidden.
     */
    public final boolean onFlag128Changed(androidx.databinding.ObservableBoolean Flag128, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * forwardChecked: bit 0x100 only reaches the forward check, through mask 0xb00.
     */
    public final boolean onFlag256Changed(androidx.databinding.ObservableBoolean Flag256, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Takes and clears the pending bits under the lock; a change that lands during this pass
        // sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both variables are read once into locals, so a setter running mid-pass only affects the
        // next pass.
        ConversationMediaState record = mRecord;
        ChatOptionsModel viewModel = mViewModel;
        boolean recordHideActionsGet;
        boolean recordMuteCheckedGet;
        boolean recordSelectAllCheckedGet;
        boolean recordPinCheckedGet;
        boolean recordBlockCheckedGet;
        boolean recordForwardCheckedGet;

        // Record flags are re-read on any change except a title-binding change or a
        // view-model-only change.
        if ((dirtyFlags & 0xbfdL) != 0) {
            // Each flag is read only when its own bit, a new record or a full invalidation is set.
            // updateRegistration moves the listener in that slot to the current observable, and a
            // null record or null observable reads as false.
            if ((dirtyFlags & 0xa01L) != 0) {
                ObservableBoolean recordSelectAllChecked = null;
                if (record != null) {
                    recordSelectAllChecked = record.selectAllChecked;
                }
                updateRegistration(0, recordSelectAllChecked);
                recordSelectAllCheckedGet = recordSelectAllChecked != null && recordSelectAllChecked.get();
            } else {
                recordSelectAllCheckedGet = false;
            }
            if ((dirtyFlags & 0xa04L) != 0) {
                ObservableBoolean recordPinChecked = null;
                if (record != null) {
                    recordPinChecked = record.pinChecked;
                }
                updateRegistration(2, recordPinChecked);
                recordPinCheckedGet = recordPinChecked != null && recordPinChecked.get();
            } else {
                recordPinCheckedGet = false;
            }
            if ((dirtyFlags & 0xa08L) != 0) {
                ObservableBoolean recordMuteChecked = null;
                if (record != null) {
                    recordMuteChecked = record.muteChecked;
                }
                updateRegistration(3, recordMuteChecked);
                recordMuteCheckedGet = recordMuteChecked != null && recordMuteChecked.get();
            } else {
                recordMuteCheckedGet = false;
            }
            if ((dirtyFlags & 0xa10L) != 0) {
                ObservableBoolean recordBlockChecked = null;
                if (record != null) {
                    recordBlockChecked = record.blockChecked;
                }
                updateRegistration(4, recordBlockChecked);
                recordBlockCheckedGet = recordBlockChecked != null && recordBlockChecked.get();
            } else {
                recordBlockCheckedGet = false;
            }
            // The outcome is recorded as a bit that exists only in this pass's local copy: 0x80000
            // when hideActions is true, 0x40000 when it is false.
            long hideActionsFlags = dirtyFlags & 0xae0L;
            if (hideActionsFlags != 0) {
                ObservableBoolean recordHideActions = null;
                if (record != null) {
                    recordHideActions = record.hideActions;
                }
                updateRegistration(6, recordHideActions);
                recordHideActionsGet = recordHideActions != null && recordHideActions.get();
                if (hideActionsFlags != 0) {
                    if (recordHideActionsGet) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
            } else {
                recordHideActionsGet = false;
            }
            if ((dirtyFlags & 0xb00L) != 0) {
                ObservableBoolean recordForwardChecked = null;
                if (record != null) {
                    recordForwardChecked = record.forwardChecked;
                }
                updateRegistration(8, recordForwardChecked);
                recordForwardCheckedGet = recordForwardChecked != null && recordForwardChecked.get();
            } else {
                recordForwardCheckedGet = false;
            }
        } else {
            recordSelectAllCheckedGet = false;
            recordPinCheckedGet = false;
            recordMuteCheckedGet = false;
            recordBlockCheckedGet = false;
            recordForwardCheckedGet = false;
            recordHideActionsGet = false;
        }

        // The listeners stay null unless the view model changed or everything was invalidated, and
        // the model is non-null. Applying null below removes any earlier click listener.
        OnClickListenerImpl11 viewModelBackCallbackListener = null;
        OnClickListenerImpl2 viewModelSetTopCallBackListener = null;
        OnClickListenerImpl3 viewModelCheckedEmojiListener = null;
        OnClickListenerImpl4 viewModelCheckedCameraListener = null;
        OnClickListenerImpl5 viewModelCheckedStickerListener = null;
        OnClickListenerImpl6 viewModelDoForwardCallbackListener = null;
        OnClickListenerImpl7 viewModelAddContactsCallBackListener = null;
        OnClickListenerImpl8 viewModelCheckedAudioListener = null;
        OnClickListenerImpl9 viewModelScrollMessageListToLastMessageListener = null;
        OnClickListenerImpl10 viewModelCheckedGifListener = null;
        OnClickListenerImpl1 viewModelUnBlockCallBackListener = null;
        if ((dirtyFlags & 0xc00L) != 0 && viewModel != null) {
            // Each cached listener is created once and then re-pointed. setValue returns the
            // listener itself here, because viewModel is non-null inside this branch.
            viewModelBackCallbackListener = (((mViewModelBackCallbackListener == null) ? (mViewModelBackCallbackListener = new OnClickListenerImpl11()) : mViewModelBackCallbackListener).setValue(viewModel));
            viewModelSetTopCallBackListener = (((mViewModelSetTopCallBackListener == null) ? (mViewModelSetTopCallBackListener = new OnClickListenerImpl2()) : mViewModelSetTopCallBackListener).setValue(viewModel));
            viewModelCheckedEmojiListener = (((mViewModelCheckedEmojiListener == null) ? (mViewModelCheckedEmojiListener = new OnClickListenerImpl3()) : mViewModelCheckedEmojiListener).setValue(viewModel));
            viewModelCheckedCameraListener = (((mViewModelCheckedCameraListener == null) ? (mViewModelCheckedCameraListener = new OnClickListenerImpl4()) : mViewModelCheckedCameraListener).setValue(viewModel));
            viewModelCheckedStickerListener = (((mViewModelCheckedStickerListener == null) ? (mViewModelCheckedStickerListener = new OnClickListenerImpl5()) : mViewModelCheckedStickerListener).setValue(viewModel));
            viewModelDoForwardCallbackListener = (((mViewModelDoForwardCallbackListener == null) ? (mViewModelDoForwardCallbackListener = new OnClickListenerImpl6()) : mViewModelDoForwardCallbackListener).setValue(viewModel));
            viewModelAddContactsCallBackListener = (((mViewModelAddContactsCallBackListener == null) ? (mViewModelAddContactsCallBackListener = new OnClickListenerImpl7()) : mViewModelAddContactsCallBackListener).setValue(viewModel));
            viewModelCheckedAudioListener = (((mViewModelCheckedAudioListener == null) ? (mViewModelCheckedAudioListener = new OnClickListenerImpl8()) : mViewModelCheckedAudioListener).setValue(viewModel));
            viewModelScrollMessageListToLastMessageListener = (((mViewModelScrollMessageListToLastMessageListener == null) ? (mViewModelScrollMessageListToLastMessageListener = new OnClickListenerImpl9()) : mViewModelScrollMessageListToLastMessageListener).setValue(viewModel));
            viewModelCheckedGifListener = (((mViewModelCheckedGifListener == null) ? (mViewModelCheckedGifListener = new OnClickListenerImpl10()) : mViewModelCheckedGifListener).setValue(viewModel));
            viewModelUnBlockCallBackListener = (((mViewModelUnBlockCallBackListener == null) ? (mViewModelUnBlockCallBackListener = new OnClickListenerImpl1()) : mViewModelUnBlockCallBackListener).setValue(viewModel));
        }

        // hideEditor is only read while hideActions is false
        boolean inputHidden;
        if ((dirtyFlags & 0x40000L) != 0) {
            ObservableBoolean recordHideEditor = null;
            if (record != null) {
                recordHideEditor = record.hideEditor;
            }
            updateRegistration(7, recordHideEditor);
            inputHidden = recordHideEditor != null && recordHideEditor.get();
        } else {
            inputHidden = false;
        }
        int editorVisibility;
        // inputHidden starts as hideEditor and is forced true when hideActions is set, so it
        // equals hideActions or hideEditor. Example: hideActions false and hideEditor true gives
        // inputHidden true, so editorVisibility becomes GONE.
        if ((dirtyFlags & 0xae0L) != 0) {
            if (recordHideActionsGet) {
                inputHidden = true;
            }
            if ((dirtyFlags & 0xac0L) != 0) {
                dirtyFlags |= inputHidden ? 0x8000L : 0x4000L;
            }
            if ((dirtyFlags & 0xae0L) != 0) {
                if (inputHidden) {
                    // Bits 0x10000 and 0x400000 are set only while the input is visible, and they
                    // gate the multiSelectMode read below; with the input hidden, the mode is not
                    // read.
                    dirtyFlags |= 0x20000L | 0x800000L;
                } else {
                    dirtyFlags |= 0x10000L | 0x400000L;
                }
            }
            // editorVisibility can only be GONE when a bit from 0xac0 is set. A
            // multiSelectMode-only change leaves it VISIBLE, but in that case it is not applied to
            // any view.
            editorVisibility = ((dirtyFlags & 0xac0L) != 0 && inputHidden) ? View.GONE : View.VISIBLE;
        } else {
            inputHidden = false;
            editorVisibility = View.VISIBLE;
        }

        boolean hideButtons;
        boolean hideChecks;
        // With the input visible, multiSelectMode chooses which row shows. True hides the four
        // buttons and shows the five checks, and false does the reverse, because hideChecks is the
        // negation of hideButtons whenever 0x10000 is set.
        if ((dirtyFlags & 0x410000L) != 0) {
            ObservableBoolean recordMultiSelectMode = null;
            if (record != null) {
                recordMultiSelectMode = record.multiSelectMode;
            }
            updateRegistration(5, recordMultiSelectMode);
            hideButtons = recordMultiSelectMode != null && recordMultiSelectMode.get();
            hideChecks = (dirtyFlags & 0x10000L) != 0 && !hideButtons;
        } else {
            hideButtons = false;
            hideChecks = false;
        }
        long visibilityFlags = dirtyFlags & 0xae0L;
        int checkVisibility;
        int buttonVisibility;
        // A hidden input overrides the mode and hides both rows. Example: hideActions true and
        // multiSelectMode true gives buttons GONE and checks GONE.
        if (visibilityFlags != 0) {
            if (inputHidden) {
                hideChecks = true;
            }
            if (inputHidden) {
                hideButtons = true;
            }
            if (visibilityFlags != 0) {
                dirtyFlags |= hideChecks ? 0x200000L : 0x100000L;
            }
            if ((dirtyFlags & 0xae0L) != 0) {
                dirtyFlags |= hideButtons ? 0x2000L : 0x1000L;
            }
            checkVisibility = hideChecks ? View.GONE : View.VISIBLE;
            buttonVisibility = hideButtons ? View.GONE : View.VISIBLE;
        } else {
            checkVisibility = View.VISIBLE;
            buttonVisibility = View.VISIBLE;
        }

        // Listener wiring and the view-model hand-off to children run only when the view model
        // changed or everything was invalidated. Only stubs already inflated receive the model; a
        // stub inflated later gets it on the next pass that carries 0x400 or 0x800.
        if ((dirtyFlags & 0xc00L) != 0) {
            this.cameraButton.setOnClickListener(viewModelCheckedCameraListener);
            this.micButton.setOnClickListener(viewModelCheckedAudioListener);
            this.stickerButton.setOnClickListener(viewModelCheckedStickerListener);
            this.emojiButton.setOnClickListener(viewModelCheckedEmojiListener);
            this.gifButton.setOnClickListener(viewModelCheckedGifListener);
            if (this.gifAndCancelLayout.isInflated()) {
                this.gifAndCancelLayout.getBinding().setVariable(87, viewModel);
            }
            // selectAllCheck forwards to scrollMessageListToLastMessage, muteCheck to backCallback
            // and recordingCtr to addContactsCallBack, as wired here.
            this.selectAllCheck.setOnClickListener(viewModelScrollMessageListToLastMessageListener);
            this.forwardCheck.setOnClickListener(viewModelDoForwardCallbackListener);
            this.muteCheck.setOnClickListener(viewModelBackCallbackListener);
            this.pinCheck.setOnClickListener(viewModelSetTopCallBackListener);
            this.blockCheck.setOnClickListener(viewModelUnBlockCallBackListener);
            if (this.stickerAndCancelLayout.isInflated()) {
                this.stickerAndCancelLayout.getBinding().setVariable(87, viewModel);
            }
            if (this.micContainer.isInflated()) {
                this.micContainer.getBinding().setVariable(87, viewModel);
            }
            this.recordingCtr.setOnClickListener(viewModelAddContactsCallBackListener);
            if (this.recordingLayout.isInflated()) {
                this.recordingLayout.getBinding().setVariable(87, viewModel);
            }
            this.titleBinding.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0xae0L) != 0) {
            // cameraButton is not in this list, so its visibility is never changed by this
            // binding.
            this.micButton.setVisibility(buttonVisibility);
            this.stickerButton.setVisibility(buttonVisibility);
            this.emojiButton.setVisibility(buttonVisibility);
            this.gifButton.setVisibility(buttonVisibility);
            this.selectAllCheck.setVisibility(checkVisibility);
            this.forwardCheck.setVisibility(checkVisibility);
            this.muteCheck.setVisibility(checkVisibility);
            this.pinCheck.setVisibility(checkVisibility);
            this.blockCheck.setVisibility(checkVisibility);
        }
        // Whenever the record changed or everything was invalidated, the record is passed to each
        // inflated stub except attachUploadBg, and to the title binding.
        if ((dirtyFlags & 0xa00L) != 0) {
            if (this.gifAndCancelLayout.isInflated()) {
                this.gifAndCancelLayout.getBinding().setVariable(80, record);
            }
            if (this.micAndCancelLayout.isInflated()) {
                this.micAndCancelLayout.getBinding().setVariable(80, record);
            }
            if (this.stickerAndCancelLayout.isInflated()) {
                this.stickerAndCancelLayout.getBinding().setVariable(80, record);
            }
            if (this.micContainer.isInflated()) {
                this.micContainer.getBinding().setVariable(80, record);
            }
            if (this.recordingLayout.isInflated()) {
                this.recordingLayout.getBinding().setVariable(80, record);
            }
            this.titleBinding.setRecord(record);
        }
        if ((dirtyFlags & 0xac0L) != 0) {
            // The editor, overlay, sender and the two record-lock views share one visibility
            // value.
            this.editorView.setVisibility(editorVisibility);
            this.overlay.setVisibility(editorVisibility);
            this.recordLockedArrow.setVisibility(editorVisibility);
            this.recordLockedFinger.setVisibility(editorVisibility);
            this.sender.setVisibility(editorVisibility);
        }
        if ((dirtyFlags & 0xa01L) != 0) {
            // Each checked state is written only when its own flag bit, a new record or a full
            // invalidation is set. CompoundButtonBindingAdapter.setChecked skips the write when
            // the state already matches.
            CompoundButtonBindingAdapter.setChecked(this.selectAllCheck, recordSelectAllCheckedGet);
        }
        if ((dirtyFlags & 0xb00L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.forwardCheck, recordForwardCheckedGet);
        }
        if ((dirtyFlags & 0xa08L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.muteCheck, recordMuteCheckedGet);
        }
        if ((dirtyFlags & 0xa04L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.pinCheck, recordPinCheckedGet);
        }
        if ((dirtyFlags & 0xa10L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.blockCheck, recordBlockCheckedGet);
        }
        // Child bindings are executed at the end of every pass, after their variables were set
        // above, so they apply in the same pass. Stubs that are not yet inflated have no binding
        // and are skipped.
        ViewDataBinding.executeBindingsOn(titleBinding);
        if (this.attachUploadBg.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.attachUploadBg.getBinding());
        }
        if (this.gifAndCancelLayout.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.gifAndCancelLayout.getBinding());
        }
        if (this.micAndCancelLayout.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.micAndCancelLayout.getBinding());
        }
        if (this.stickerAndCancelLayout.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.stickerAndCancelLayout.getBinding());
        }
        if (this.micContainer.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.micContainer.getBinding());
        }
        if (this.recordingLayout.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.recordingLayout.getBinding());
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl10 implements android.view.View.OnClickListener{
        /**
         * The view model this listener forwards to; it is replaced on each bind with a non-null
         * model.
         */
        public ChatOptionsModel value;
        /**
         * Returns null for a null model, so a null model leaves the view with no click listener.
         */
        public OnClickListenerImpl10 setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Attached to gifButton. It runs only while attached, and executeBindings attaches it
            // only with a non-null value.
            this.value.checkedGif(arg0); 
        }
    }
    /**
     * Attached to selectAllCheck; passes the clicked view to scrollMessageListToLastMessage.
     */
    public static class OnClickListenerImpl9 implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public OnClickListenerImpl9 setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.scrollMessageListToLastMessage(arg0); 
        }
    }
    /**
     * Attached to micButton; passes the clicked view to checkedAudio.
     */
    public static class OnClickListenerImpl8 implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public OnClickListenerImpl8 setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.checkedAudio(arg0); 
        }
    }
    /**
     * Attached to recordingCtr; passes the clicked view to addContactsCallBack.
     */
    public static class OnClickListenerImpl7 implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public OnClickListenerImpl7 setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.addContactsCallBack(arg0); 
        }
    }
    /**
     * Attached to forwardCheck; passes the clicked view to doForwardCallback.
     */
    public static class OnClickListenerImpl6 implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public OnClickListenerImpl6 setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.doForwardCallback(arg0); 
        }
    }
    /**
     * Attached to stickerButton; passes the clicked view to checkedSticker.
     */
    public static class OnClickListenerImpl5 implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public OnClickListenerImpl5 setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.checkedSticker(arg0); 
        }
    }
    /**
     * Attached to cameraButton; passes the clicked view to checkedCamera.
     */
    public static class OnClickListenerImpl4 implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public OnClickListenerImpl4 setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.checkedCamera(arg0); 
        }
    }
    /**
     * Attached to emojiButton; passes the clicked view to checkedEmoji.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public OnClickListenerImpl3 setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.checkedEmoji(arg0); 
        }
    }
    /**
     * Attached to pinCheck; passes the clicked view to setTopCallBack.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public OnClickListenerImpl2 setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.setTopCallBack(arg0); 
        }
    }
    /**
     * Attached to blockCheck; passes the clicked view to unBlockCallBack.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public OnClickListenerImpl1 setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.unBlockCallBack(arg0); 
        }
    }
    /**
     * Attached to muteCheck; passes the clicked view to backCallback.
     */
    public static class OnClickListenerImpl11 implements android.view.View.OnClickListener{
        public ChatOptionsModel value;
        public OnClickListenerImpl11 setValue(ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.backCallback(arg0); 
        }
    }
}
