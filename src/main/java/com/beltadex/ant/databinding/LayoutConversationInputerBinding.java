/*
 * Declares the binding base for a conversation input area: fourteen views, among them send and
 * attach buttons, an editor, a gallery selector, a map view, a chat sender and two ViewStubProxy
 * fields for layouts inflated later. It also carries two bindable models, an input state and a
 * media state. No setters or binding logic appear in this class, so how those models reach the
 * views is left to a subclass.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewStubProxy;

import com.beltadex.ant.components.location.SignalMapView;
import com.beltadex.ant.ui.view.ChatEditorView;
import com.beltadex.ant.ui.view.ChatSender;

import app.core.main.chat.conversation.state.ConversationMediaState;
import app.core.main.chat.options.model.ChatOptionsModel;

import gallery.ui.widget.SendGallerySelectorView;

public abstract class LayoutConversationInputerBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final ImageView attachButton;

  @NonNull
  public final ImageView emojiButton;

  @NonNull
  public final ImageView voiceButton;

  @NonNull
  public final ImageView sendButton;

  @NonNull
  public final SignalMapView mapView;

  @NonNull
  public final ChatEditorView editor;

  @NonNull
  public final Space topSpace;

  @NonNull
  public final View dividerView;

  @NonNull
  public final Space bottomSpace;

  @NonNull
  public final SendGallerySelectorView gallerySelector;

  @NonNull
  public final Space gallerySpace;

  /**
   * ViewStubProxy wraps a ViewStub; the stub's layout and its binding exist only after it is
   * inflated, so callers should check isInflated before using getBinding or getRoot.
   */
  @NonNull
  public final ViewStubProxy stickerStub;

  @NonNull
  public final ViewStubProxy extraStub;

  @NonNull
  public final ChatSender chatSender;

  /**
   * Public bindable fields with no setter declared here; assigning one directly neither notifies
   * observers nor schedules a rebind.
   */
  @Bindable
  public ChatOptionsModel mInputState;

  @Bindable
  public ConversationMediaState mMediaState;

  public LayoutConversationInputerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView attachButton, ImageView emojiButton, ImageView voiceButton,
      ImageView sendButton, SignalMapView mapView, ChatEditorView editor, Space topSpace,
      View dividerView, Space bottomSpace, SendGallerySelectorView gallerySelector,
      Space gallerySpace, ViewStubProxy stickerStub, ViewStubProxy extraStub,
      ChatSender chatSender) {
    // The local field count passed up sets how many observable slots the ViewDataBinding base
    // tracks for this layout.
    super(_bindingComponent, _root, _localFieldCount);
    this.attachButton = attachButton;
    this.emojiButton = emojiButton;
    this.voiceButton = voiceButton;
    this.sendButton = sendButton;
    this.mapView = mapView;
    this.editor = editor;
    this.topSpace = topSpace;
    this.dividerView = dividerView;
    this.bottomSpace = bottomSpace;
    this.gallerySelector = gallerySelector;
    this.gallerySpace = gallerySpace;
    this.stickerStub = stickerStub;
    this.extraStub = extraStub;
    this.chatSender = chatSender;
  }
}
