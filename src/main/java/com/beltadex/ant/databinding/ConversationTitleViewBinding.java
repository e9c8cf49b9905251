/*
 * Exposes the views of a title bar layout (an AvatarImageView, an ImmersiveTitleBar, name, status
 * and count texts, and several action buttons and state icons) together with the viewModel and
 * record variables. Unlike ConversationRecordBinding and ConversationReplyBinding, it declares
 * setViewModel and setRecord as abstract. Code holding only this type can therefore change both
 * variables and leave the update work to the concrete subclass. ConversationViewBinding holds one
 * of these as titleBinding.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import app.core.main.chat.conversation.state.ConversationMediaState;
import app.core.main.chat.options.model.ChatOptionsModel;

public abstract class ConversationTitleViewBinding extends ViewDataBinding {
    
    @NonNull
    public final AvatarImageView avatar;
    
    @NonNull
    public final ImageView backButton;
    
    @NonNull
    public final ImageView videoButton;
    
    @NonNull
    public final ImageView searchButton;
    
    @NonNull
    public final TextView titleText;
    
    @NonNull
    public final TextView subtitleText;
    
    @NonNull
    public final TextView nameText;
    
    @NonNull
    public final ImageView muteIcon;
    
    @NonNull
    public final ImageView pinIcon;
    
    @NonNull
    public final LinearLayout titleLayout;
    
    @NonNull
    public final ImageView moreButton;
    
    @NonNull
    public final TextView countText;
    
    @NonNull
    public final ImmersiveTitleBar titleBar;
    
    @NonNull
    public final ImageView shieldIcon;
    
    @NonNull
    public final TextView timeText;
    
    @NonNull
    public final TextView statusText;
    
    @NonNull
    public final View divider;
    
    @NonNull
    public final ImageView verifiedIcon;

    /**
     * Read through the field but set through setViewModel, since a plain field write gives the
     * subclass no chance to refresh views.
     */
    @Bindable
    public ChatOptionsModel viewModel;
    
    @Bindable
    public ConversationMediaState record;
    
    /**
     * _localFieldCount is passed to ViewDataBinding to size its observable slots. The eighteen
     * views are assigned by position, and many share a type, such as ImageView and TextView, so
     * the argument order must match the subclass call exactly.
     */
    public ConversationTitleViewBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarImageView avatar, ImageView backButton, ImageView videoButton, ImageView searchButton,
          TextView titleText, TextView subtitleText, TextView nameText, ImageView muteIcon, ImageView pinIcon, LinearLayout titleLayout, ImageView moreButton, TextView countText,
          ImmersiveTitleBar titleBar, ImageView shieldIcon, TextView timeText, TextView statusText, View divider, ImageView verifiedIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.backButton = backButton;
        this.videoButton = videoButton;
        this.searchButton = searchButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.nameText = nameText;
        this.muteIcon = muteIcon;
        this.pinIcon = pinIcon;
        this.titleLayout = titleLayout;
        this.moreButton = moreButton;
        this.countText = countText;
        this.titleBar = titleBar;
        this.shieldIcon = shieldIcon;
        this.timeText = timeText;
        this.statusText = statusText;
        this.divider = divider;
        this.verifiedIcon = verifiedIcon;
    }
    
    /**
     * Returns the last record assigned, which is null until setRecord has been called.
     */
    @Nullable
    public ConversationMediaState getRecord(){
        return record;
    }
    
    /**
     * Abstract so callers can switch the model without knowing the concrete class; which views
     * change depends on the subclass.
     */
    public abstract void setViewModel(@Nullable ChatOptionsModel viewModel);
    
    /**
     * Like setViewModel, this is the route for changing the record; assigning the field directly
     * bypasses the subclass.
     */
    public abstract void setRecord(@Nullable ConversationMediaState record);
}
