/*
 * Declares the abstract binding for a conversation options popup. The constructor stores four
 * option TextViews given by a subclass. Two bindable fields hold a ChatOptionsModel and a
 * ConversationMediaState, and the subclass supplies their setters.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.core.main.chat.conversation.state.ConversationMediaState;
import app.core.main.chat.options.model.ChatOptionsModel;

public abstract class PopupConversationOptionsBinding extends ViewDataBinding {
    @NonNull
    public final TextView blockOption;

    @NonNull
    public final TextView archiveOption;

    @NonNull
    public final TextView deleteOption;

    @Bindable
    public ChatOptionsModel mPrimaryOption;
    @Bindable
    public ConversationMediaState mSecondaryOption;

    /**
     * Arguments arrive in the order mute, block, archive, delete, and each is stored in the field
     * of the same name. muteOption is declared at the end of the class, but because it is final it
     * must still be assigned here.
     */
    public PopupConversationOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView muteOption, TextView blockOption, TextView archiveOption, TextView deleteOption) {
        super(_bindingComponent, _root, _localFieldCount);
        this.muteOption = muteOption;
        this.blockOption = blockOption;
        this.archiveOption = archiveOption;
        this.deleteOption = deleteOption;
    }
    public abstract void setSecondaryOption(@Nullable ConversationMediaState SecondaryOption);
    public abstract void setPrimaryOption(@Nullable ChatOptionsModel PrimaryOption);
    @NonNull
    public final TextView muteOption;
}
