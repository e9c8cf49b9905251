/*
 * Declares the two option text views of a call popup, voice and video, and a bindable
 * ChatOptionsModel field. The constructor stores both views in parameter order, and the
 * implementation supplies setOptions.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.core.main.chat.options.model.ChatOptionsModel;

public abstract class ChatPopupWebcallOptionsBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView voiceCallOption;
    @NonNull
    public final android.widget.TextView videoCallOption;
    @Bindable
    public ChatOptionsModel mOptions;

    public ChatPopupWebcallOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView voiceCallOption
        , android.widget.TextView videoCallOption
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.voiceCallOption = voiceCallOption;
        this.videoCallOption = videoCallOption;
    }
    /**
     * The implementation only stores the model and requests no rebind.
     */
    public abstract void setOptions(@Nullable ChatOptionsModel Options);
}
