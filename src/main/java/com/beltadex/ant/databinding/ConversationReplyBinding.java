/*
 * Holds the views of a layout with a selection CheckBox, emoji-capable content text, status and
 * more icons, time text and a RoundImageView avatar inside a ConstraintLayout bubble. It also
 * holds the same two bindable variables as the other conversation bindings. Every view field is
 * final and filled once, by position, in the constructor, and any logic that binds data to them
 * belongs to a subclass.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiTextView;

import com.beltadex.ant.widget.RoundImageView;

import app.core.main.chat.conversation.state.ConversationMediaState;
import app.core.main.chat.options.model.ChatOptionsModel;

public abstract class ConversationReplyBinding extends ViewDataBinding {
    
    @NonNull
    public final CheckBox selectCheckBox;
    
    @NonNull
    public final EmojiTextView contentText;
    
    @NonNull
    public final ImageView statusIcon;
    
    @NonNull
    public final ConstraintLayout bubbleLayout;
    
    @NonNull
    public final TextView timeText;
    
    @NonNull
    public final RoundImageView avatar;
    
    @NonNull
    public final ImageView moreIcon;
    
    /**
     * A plain field write cannot trigger any view update, and this type declares no setter, so
     * updates go through setVariable.
     */
    @Bindable
    public ChatOptionsModel viewModel;
    
    @Bindable
    public ConversationMediaState record;
    
    /**
     * Views are assigned by argument position, so a caller that swaps two arguments of the same
     * type, such as statusIcon and moreIcon, silently binds the wrong view.
     */
    public ConversationReplyBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox selectCheckBox, EmojiTextView contentText, ImageView statusIcon,
          ConstraintLayout bubbleLayout, TextView timeText, RoundImageView avatar, ImageView moreIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.selectCheckBox = selectCheckBox;
        this.contentText = contentText;
        this.statusIcon = statusIcon;
        this.bubbleLayout = bubbleLayout;
        this.timeText = timeText;
        this.avatar = avatar;
        this.moreIcon = moreIcon;
    }
    
    /**
     * Returns null until a record has been assigned.
     */
    @Nullable
    public ConversationMediaState getRecord(){
        return record;
    }
}
