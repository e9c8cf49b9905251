/*
 * Binds the conversation input bar's views to two variables, a ChatOptionsModel presenter and a
 * ConversationMediaState view model, and hands both on to the bindings of the two ViewStubs once
 * they are inflated. Setters and the hasSticker callback only set bits in mDirtyFlags and request
 * a rebind. executeBindings later takes and clears those bits under the lock and updates only the
 * parts covered by the set bits. The presenter reaches the four buttons through reusable listener
 * objects that forward each click to one presenter method, while hasSticker decides whether the
 * root layout is shown.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewStubProxy;

public class LayoutConversationInputerBindingImpl extends LayoutConversationInputerBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * mapBindings reads this map, and each value is the slot in the bindings array that the
     * matching view fills. Values 1 and 6 become the two ViewStubs the constructor wraps, and 14
     * is the highest slot, which is why the array is sized 15.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131297933, 1);
        sViewsWithIds.put(2131297900, 6);
        sViewsWithIds.put(2131296768, 7);
        sViewsWithIds.put(2131297554, 8);
        sViewsWithIds.put(2131297198, 9);
        sViewsWithIds.put(2131296568, 10);
        sViewsWithIds.put(2131298212, 11);
        sViewsWithIds.put(2131297505, 12);
        sViewsWithIds.put(2131297497, 13);
        sViewsWithIds.put(2131296445, 14);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    public ViewClickR clickRListener;
    public ViewClickD clickDListener;
    public ViewClickQ clickQListener;
    public ViewClickT clickTListener;
    // bit 0: viewModel.hasSticker, bit 1: presenter, bit 2: viewModel, bit 3: rebind all
    public long mDirtyFlags = -1L;
    /**
     * Holds the view model from setViewModel. The presenter lives in mInputState, which is
     * declared in the parent class.
     */
    private com.beltadex.ant.ui.conversation.v2.voice.ConversationMediaState mediaState;

    public LayoutConversationInputerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    public LayoutConversationInputerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of local observable fields. The only one, id 0, is
        // viewModel.hasSticker, which executeBindings registers and onFieldChange handles.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[3]
            , (com.beltadex.ant.components.location.SignalMapView) bindings[14]
            , (com.beltadex.ant.ui.view.ChatEditorView) bindings[10]
            , (android.widget.Space) bindings[7]
            , (android.view.View) bindings[9]
            , (android.widget.Space) bindings[13]
            , (gallery.ui.widget.SendGallerySelectorView) bindings[12]
            , (android.widget.Space) bindings[8]
            , new ViewStubProxy((ViewStub) bindings[6])
            , new ViewStubProxy((ViewStub) bindings[1])
            , (com.beltadex.ant.ui.view.ChatSender) bindings[11]
            );
        // Resets the tags of the views that mapBindings has already placed into bindings.
        this.attachButton.setTag(null);
        this.emojiButton.setTag(null);
        this.voiceButton.setTag(null);
        this.sendButton.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Makes this binding the parent of whatever binding each stub inflates, so that
        // executeBindings can hand the variables down and run the child's bindings.
        this.stickerStub.setContainingBinding(this);

        this.extraStub.setContainingBinding(this);

        setRootTag(root);
        // Replaces the initial -1 with only the rebind-all bit 0x8, so the first pass treats every
        // mask as dirty, because 0xa, 0xd and 0xc all contain 0x8.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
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
        // Id 87 goes to the presenter and id 80 to the view model. A value of the wrong type
        // throws at the cast, and any other id changes nothing and returns false.
        if (87 == variableId) {
            setPresenter((com.beltadex.ant.ui.conversation.v2.views.ChatOptionsModel) variable);
        }
        else if (80 == variableId) {
            setViewModel((com.beltadex.ant.ui.conversation.v2.voice.ConversationMediaState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.beltadex.ant.ui.conversation.v2.voice.ConversationMediaState ViewModel) {
        this.mediaState = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(80);
        super.requestRebind();
    }
    public void setPresenter(@Nullable com.beltadex.ant.ui.conversation.v2.views.ChatOptionsModel Presenter) {
        // Sets bit 0x2, which only mask 0xa tests. A new presenter therefore rewires the listeners
        // and the stub children but leaves root visibility alone.
        this.mInputState = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(87);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelHasSticker((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Sets bit 0x1 and returns true so the library schedules a rebind. Bit 0x1 is only in mask
     * 0xd, so a hasSticker flip recomputes just the root visibility.
     */
    public final boolean onChangeViewModelHasSticker(androidx.databinding.ObservableBoolean ViewModelHasSticker, int fieldId) {
        // field id 0 means the whole observable changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and zeroes the flags inside the lock. A setter that runs during this pass sets
        // fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.beltadex.ant.ui.conversation.v2.views.ChatOptionsModel presenter = mInputState;
        androidx.databinding.ObservableBoolean viewModelHasSticker = null;
        android.view.View.OnClickListener presenterDAndroidVie = null;
        com.beltadex.ant.ui.conversation.v2.voice.ConversationMediaState viewModel = mediaState;
        android.view.View.OnClickListener presenterTAndroidVie = null;
        android.view.View.OnClickListener presenterRAndroidVie = null;
        android.view.View.OnClickListener presenterQAndroidVie = null;
        int viewModelHasStickerViewGONEViewVISIBLE = 0;
        boolean viewModelHasStickerBoolean = false;


        // 0xa is the presenter bit (0x2) or rebind-all (0x8). With a null presenter all four
        // listener locals stay null, and the buttons get null listeners below.
        if ((dirtyFlags & 0xaL) != 0) {



                if (presenter != null) {
                    // read presenter::onEmojiClick
                    if (clickDListener == null) {
                        clickDListener = new ViewClickD();
                    }
                    // setValue puts the presenter into the reused listener and returns that
                    // listener, or returns null when the presenter is null.
                    presenterDAndroidVie = clickDListener.setValue(presenter);
                    // read presenter::onAttachClick
                    if (clickTListener == null) {
                        clickTListener = new ViewClickT();
                    }
                    presenterTAndroidVie = clickTListener.setValue(presenter);
                    // read presenter::onVoiceClick
                    if (clickRListener == null) {
                        clickRListener = new ViewClickR();
                    }
                    presenterRAndroidVie = clickRListener.setValue(presenter);
                    // read presenter::onSendClick
                    if (clickQListener == null) {
                        clickQListener = new ViewClickQ();
                    }
                    presenterQAndroidVie = clickQListener.setValue(presenter);
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {


                if (viewModel != null) {
                    // read viewModel.hasSticker
                    viewModelHasSticker = viewModel.hasSticker;
                }
                // Runs even with null, moving the field-0 observer to the current hasSticker
                // observable or dropping it, so that later flips reach onFieldChange.
                updateRegistration(0, viewModelHasSticker);


                if (viewModelHasSticker != null) {
                    // read viewModel.hasSticker.get()
                    viewModelHasStickerBoolean = viewModelHasSticker.get();
                }
            if((dirtyFlags & 0xdL) != 0) {
                if(viewModelHasStickerBoolean) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read viewModel.hasSticker.get() ? View.GONE : View.VISIBLE
                viewModelHasStickerViewGONEViewVISIBLE = ((viewModelHasStickerBoolean) ? (View.GONE) : (View.VISIBLE));
        }
        // The attach button forwards to onAttachClick, emoji to onEmojiClick, voice to
        // onVoiceClick and send to onSendClick. Stubs that are not inflated are skipped.
        if ((dirtyFlags & 0xaL) != 0) {

            this.attachButton.setOnClickListener(presenterTAndroidVie);
            this.emojiButton.setOnClickListener(presenterDAndroidVie);
            this.voiceButton.setOnClickListener(presenterRAndroidVie);
            this.sendButton.setOnClickListener(presenterQAndroidVie);
            if (this.stickerStub.isInflated()) this.stickerStub.getBinding().setVariable(87, presenter);
            if (this.extraStub.isInflated()) this.extraStub.getBinding().setVariable(87, presenter);
        }
        // Worked case: if hasSticker.get() is true, the root gets View.GONE. A null view model or
        // a null hasSticker leaves the boolean false, and the root stays VISIBLE.
        if ((dirtyFlags & 0xdL) != 0) {

            this.rootLayout.setVisibility(viewModelHasStickerViewGONEViewVISIBLE);
        }
        // 0xc is the view model bit (0x4) or rebind-all. A hasSticker flip on its own does not
        // resend the view model to the children.
        if ((dirtyFlags & 0xcL) != 0) {

            if (this.stickerStub.isInflated()) this.stickerStub.getBinding().setVariable(80, viewModel);
            if (this.extraStub.isInflated()) this.extraStub.getBinding().setVariable(80, viewModel);
        }
        // Runs on every pass, after the variables are handed down, so each inflated child applies
        // them in the same pass. getBinding stays null until its stub inflates.
        if (this.stickerStub.getBinding() != null) {
            executeBindingsOn(this.stickerStub.getBinding());
        }
        if (this.extraStub.getBinding() != null) {
            executeBindingsOn(this.extraStub.getBinding());
        }
    }
    // Listener Stub Implementations
    public static class ViewClickD implements android.view.View.OnClickListener{
        /**
         * onClick dereferences this without a check. Because setValue returns null for a null
         * presenter, executeBindings attaches the listener only while this field is non-null.
         */
        public com.beltadex.ant.ui.conversation.v2.views.ChatOptionsModel value;
        public ViewClickD setValue(com.beltadex.ant.ui.conversation.v2.views.ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onEmojiClick(arg0); 
        }
    }
    /**
     * Same pattern as ViewClickD, but forwards to onSendClick. It is attached to sendButton.
     */
    public static class ViewClickQ implements android.view.View.OnClickListener{
        public com.beltadex.ant.ui.conversation.v2.views.ChatOptionsModel value;
        public ViewClickQ setValue(com.beltadex.ant.ui.conversation.v2.views.ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSendClick(arg0); 
        }
    }
    /**
     * Same pattern, forwarding to onVoiceClick. It is attached to voiceButton.
     */
    public static class ViewClickR implements android.view.View.OnClickListener{
        public com.beltadex.ant.ui.conversation.v2.views.ChatOptionsModel value;
        public ViewClickR setValue(com.beltadex.ant.ui.conversation.v2.views.ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onVoiceClick(arg0); 
        }
    }
    /**
     * Same pattern, forwarding to onAttachClick. It is attached to attachButton.
     */
    public static class ViewClickT implements android.view.View.OnClickListener{
        public com.beltadex.ant.ui.conversation.v2.views.ChatOptionsModel value;
        public ViewClickT setValue(com.beltadex.ant.ui.conversation.v2.views.ChatOptionsModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onAttachClick(arg0); 
        }
    }
}
