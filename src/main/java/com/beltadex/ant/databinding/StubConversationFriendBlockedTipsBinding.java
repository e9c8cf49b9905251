/*
 * Abstract binding base holding one final text view and two @Bindable variables, a
 * ConversationMediaState and a ChatOptionsModel. A subclass passes the text view in after the
 * three arguments that go to ViewDataBinding.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.core.main.chat.conversation.state.ConversationMediaState;
import app.core.main.chat.options.model.ChatOptionsModel;

public abstract class StubConversationFriendBlockedTipsBinding extends ViewDataBinding {
  @NonNull
  public final TextView tipsText;
  @Bindable
  public ConversationMediaState mTipsData;
  @Bindable
  public ChatOptionsModel mClickHandler;

  public StubConversationFriendBlockedTipsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView tipsText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tipsText = tipsText;
  }
}
