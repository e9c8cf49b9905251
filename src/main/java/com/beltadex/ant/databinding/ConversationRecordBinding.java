/*
 * Declares the views and the two bindable variables for a layout with a duration Chronometer, a
 * WaveformSeekBar and play, delete and send controls; the code that reacts to changes lives in a
 * subclass. The constructor receives every view already located and stores each one in a final
 * field, so the references never change for the life of the binding. The subclass decides which
 * layout element goes into which field.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.masoudss.lib.WaveformSeekBar;

import app.core.main.chat.conversation.state.ConversationMediaState;
import app.core.main.chat.options.model.ChatOptionsModel;

public abstract class ConversationRecordBinding extends ViewDataBinding {
    
    @NonNull
    public final TextView hintText;
    
    @NonNull
    public final Chronometer durationTimer;
    
    @NonNull
    public final TextView sizeText;
    
    @NonNull
    public final View voiceBackground;
    
    @NonNull
    public final ImageView stateIcon;
    
    @NonNull
    public final ImageView recordIcon;
    
    @NonNull
    public final ImageView deleteButton;
    
    @NonNull
    public final TextView sendButton;
    
    @NonNull
    public final WaveformSeekBar waveformSeekBar;
    
    @NonNull
    public final RelativeLayout contentLayout;
    
    @NonNull
    public final LinearLayout controlsLayout;
    
    @NonNull
    public final TextView playButton;
    
    @NonNull
    public final View divider;

    /**
     * Public and assignable, but a direct field write sets no dirty bit in
     * ConversationRecordBindingImpl, so no view is refreshed; go through setViewModel or
     * setVariable instead.
     */
    @Bindable
    public ChatOptionsModel viewModel;
    
    /**
     * As with viewModel, writing this directly skips the dirty bit and the subscription to its
     * playbackVisible flag, so the play button and hint text keep their old visibility.
     */
    @Bindable
    public ConversationMediaState record;
    
    /**
     * _localFieldCount sizes the slots ViewDataBinding keeps for observed objects. The views are
     * matched by argument position, so reordering these parameters means reordering every super
     * call to match.
     */
    public ConversationRecordBinding(Object _bindingComponent, View _root, int _localFieldCount,
          View voiceBackground, TextView playButton, ImageView stateIcon, View divider, RelativeLayout contentLayout, ImageView recordIcon, ImageView deleteButton,
          Chronometer durationTimer, TextView hintText, TextView sendButton, TextView sizeText, LinearLayout controlsLayout, WaveformSeekBar waveformSeekBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.voiceBackground = voiceBackground;
        this.playButton = playButton;
        this.stateIcon = stateIcon;
        this.divider = divider;
        this.contentLayout = contentLayout;
        this.recordIcon = recordIcon;
        this.deleteButton = deleteButton;
        this.durationTimer = durationTimer;
        this.hintText = hintText;
        this.sendButton = sendButton;
        this.sizeText = sizeText;
        this.controlsLayout = controlsLayout;
        this.waveformSeekBar = waveformSeekBar;
    }
    
    /**
     * Returns whatever was last assigned, which is null until a record is set; this type declares
     * no setter, so callers holding only this type set the record through setVariable.
     */
    @Nullable
    public ConversationMediaState getRecord(){
        return record;
    }
}
