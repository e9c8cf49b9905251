/*
 * Holds the views of the main conversation screen: a message list, an editor and sender, sticker
 * views, an attachment panel, a map view, five check boxes and several Space spacers. It also
 * holds a nested title bar binding and six ViewStubProxy stubs. Each reference is assigned once,
 * by position, in the constructor. The screen's viewModel and record variables are changed through
 * the abstract setters, which a concrete subclass implements.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.beltadex.ant.components.InputAwareLayout;
import com.beltadex.ant.components.location.SignalMapView;
import com.beltadex.ant.sticker.view.BottomPackStickersView;
import com.beltadex.ant.sticker.view.StickerPreviewView;
import com.beltadex.ant.ui.chat.widgets.ConversationRecyclerView;
import com.beltadex.ant.ui.view.ChatAttachmentPanelView;
import com.beltadex.ant.ui.view.ChatBackgroudView;
import com.beltadex.ant.ui.view.ChatEditorView;
import com.beltadex.ant.ui.view.ChatSender;

import app.core.main.chat.conversation.state.ConversationMediaState;
import app.core.main.chat.options.model.ChatOptionsModel;

import gallery.ui.widget.SendGallerySelectorView;

public abstract class ConversationViewBinding extends ViewDataBinding {
    
    @NonNull
    public final BottomPackStickersView stickerPacks;
    
    /**
     * A ViewStubProxy wraps a stub whose layout is inflated only on demand, so the views inside it
     * are usable only after isInflated() returns true.
     */
    @NonNull
    public final ViewStubProxy attachmentStub;
    
    @NonNull
    public final ImageView cameraButton;
    
    @NonNull
    public final ImageView micButton;
    
    @NonNull
    public final ImageView stickerButton;
    
    @NonNull
    public final ImageView emojiButton;
    
    @NonNull
    public final ImageView gifButton;
    
    @NonNull
    public final SignalMapView mapView;
    
    @NonNull
    public final ChatAttachmentPanelView attachmentPanel;
    
    @NonNull
    public final TextView unreadText;
    
    @NonNull
    public final ViewStubProxy galleryStub;
    
    /**
     * Here rootLayout comes in through the constructor, unlike ConversationRecordBindingImpl,
     * where the subclass declares and fills its own rootLayout field.
     */
    @NonNull
    public final ConstraintLayout rootLayout;
    
    @NonNull
    public final ChatBackgroudView backgroundView;
    
    @NonNull
    public final ChatEditorView editorView;
    
    @NonNull
    public final CheckBox selectAllCheck;
    
    @NonNull
    public final CheckBox forwardCheck;
    
    @NonNull
    public final CheckBox muteCheck;
    
    @NonNull
    public final CheckBox pinCheck;
    
    @NonNull
    public final CheckBox blockCheck;
    
    @NonNull
    public final ConversationRecyclerView messageList;
    
    @NonNull
    public final Space topSpace;
    
    @NonNull
    public final ViewStubProxy recordStub;
    
    @NonNull
    public final Space bottomSpace;
    
    @NonNull
    public final View overlay;
    
    @NonNull
    public final Space leftSpace;
    
    @NonNull
    public final TextView counterText;
    
    @NonNull
    public final SendGallerySelectorView gallerySelector;
    
    @NonNull
    public final Space rightSpace;
    
    @NonNull
    public final StickerPreviewView stickerPreview;
    
    @NonNull
    public final Space centerSpace;
    
    @NonNull
    public final ViewStubProxy stickerStub;
    
    @NonNull
    public final ViewStubProxy locationStub;
    
    @NonNull
    public final InputAwareLayout inputLayout;
    
    @NonNull
    public final ImageView scrollButton;
    
    @NonNull
    public final ViewStubProxy previewStub;
    
    @NonNull
    public final ChatSender sender;
    
    /**
     * Binding for an included title layout; because ConversationTitleViewBinding declares its own
     * abstract setViewModel and setRecord, the title bar's variables can be set directly through
     * this reference.
     */
    @NonNull
    public final ConversationTitleViewBinding titleBinding;

    /**
     * Public and assignable, but use setViewModel so the subclass can react, because a field write
     * alone changes no view.
     */
    @Bindable
    public ChatOptionsModel viewModel;
    
    @Bindable
    public ConversationMediaState record;
    
    /**
     * With 37 positional view arguments, many of them ImageView, CheckBox, Space or ViewStubProxy,
     * the compiler cannot catch two swapped arguments of the same type. The parameter order also
     * differs from the field order (stickerPacks is declared first but passed last), so follow the
     * parameter list and not the fields.
     */
    public ConversationViewBinding(Object _bindingComponent, View _root, int _localFieldCount, ViewStubProxy attachmentStub, ImageView cameraButton, ImageView micButton, ImageView stickerButton,
          ImageView emojiButton, ImageView gifButton, SignalMapView mapView, ChatAttachmentPanelView attachmentPanel, TextView unreadText, ViewStubProxy galleryStub, ConstraintLayout rootLayout,
          ChatBackgroudView backgroundView, ChatEditorView editorView, CheckBox selectAllCheck, CheckBox forwardCheck, CheckBox muteCheck, CheckBox pinCheck, CheckBox blockCheck,
          ConversationRecyclerView messageList, Space topSpace, ViewStubProxy recordStub, Space bottomSpace, View overlay, Space leftSpace, SendGallerySelectorView gallerySelector,
          Space rightSpace, Space centerSpace, ViewStubProxy stickerStub, ViewStubProxy locationStub, InputAwareLayout inputLayout, ImageView scrollButton, ViewStubProxy previewStub,
          ChatSender sender, ConversationTitleViewBinding titleBinding, TextView counterText, BottomPackStickersView stickerPacks, StickerPreviewView stickerPreview) {
        super(_bindingComponent, _root, _localFieldCount);
        this.attachmentStub = attachmentStub;
        this.cameraButton = cameraButton;
        this.micButton = micButton;
        this.stickerButton = stickerButton;
        this.emojiButton = emojiButton;
        this.gifButton = gifButton;
        this.mapView = mapView;
        this.attachmentPanel = attachmentPanel;
        this.unreadText = unreadText;
        this.galleryStub = galleryStub;
        this.rootLayout = rootLayout;
        this.backgroundView = backgroundView;
        this.editorView = editorView;
        this.selectAllCheck = selectAllCheck;
        this.forwardCheck = forwardCheck;
        this.muteCheck = muteCheck;
        this.pinCheck = pinCheck;
        this.blockCheck = blockCheck;
        this.messageList = messageList;
        this.topSpace = topSpace;
        this.recordStub = recordStub;
        this.bottomSpace = bottomSpace;
        this.overlay = overlay;
        this.leftSpace = leftSpace;
        this.gallerySelector = gallerySelector;
        this.rightSpace = rightSpace;
        this.centerSpace = centerSpace;
        this.stickerStub = stickerStub;
        this.locationStub = locationStub;
        this.inputLayout = inputLayout;
        this.scrollButton = scrollButton;
        this.previewStub = previewStub;
        this.sender = sender;
        this.titleBinding = titleBinding;
        this.counterText = counterText;
        this.stickerPacks = stickerPacks;
        this.stickerPreview = stickerPreview;
    }
    
    /**
     * Returns the record last assigned, which is null until setRecord runs.
     */
    @Nullable
    public ConversationMediaState getRecord(){
        return record;
    }
    
    /**
     * Abstract, so screen code can switch the model without knowing the concrete class that
     * applies it to the views.
     */
    public abstract void setViewModel(@Nullable ChatOptionsModel viewModel);
    
    /**
     * Abstract counterpart of setViewModel for the record; a direct write to the record field
     * bypasses whatever the subclass does here.
     */
    public abstract void setRecord(@Nullable ConversationMediaState record);
}
