/*
 * Declares the views of a conversation screen: a header divider, a message RecyclerView, a bottom
 * hint text and a scroll button. It also declares two bindable values, a ConversationMediaState
 * and a ChatOptionsModel used as the click handler. The constructor assigns the final view fields
 * in parameter order.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.core.main.chat.conversation.state.ConversationMediaState;
import app.core.main.chat.options.model.ChatOptionsModel;

public abstract class ConversationContentBinding extends ViewDataBinding {
    @NonNull
    public final android.view.View headerDivider;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView messageList;
    @NonNull
    public final android.widget.TextView bottomHint;
    @NonNull
    public final android.widget.ImageButton scrollButton;
    @Bindable
    public ConversationMediaState mConversationModel;
    /**
     * The implementation forwards scroll button clicks to this model's onViewClick.
     */
    @Bindable
    public ChatOptionsModel mClickHandler;

    public ConversationContentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.view.View headerDivider
        , androidx.recyclerview.widget.RecyclerView messageList
        , android.widget.TextView bottomHint
        , android.widget.ImageButton scrollButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerDivider = headerDivider;
        this.messageList = messageList;
        this.bottomHint = bottomHint;
        this.scrollButton = scrollButton;
    }
}
