/*
 * Abstract binding for a migration code screen. It holds the root layout, a back icon, a message
 * text and a title bar, plus bindable state and title values. Subclasses implement the two
 * setters, and getState reads back whatever integer mState holds.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public abstract class MigrateMessageCodeViewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView backView;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final ImmersiveTitleBar titleBar;

  @Bindable
  public int mState;

  @Bindable
  public String mTitle;

  public MigrateMessageCodeViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout rootLayout, ImageView backView, TextView messageView,
      ImmersiveTitleBar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.backView = backView;
    this.messageView = messageView;
    this.titleBar = titleBar;
  }

  public abstract void setState(int state);

  /**
   * Returns mState as last written, either by a setState implementation or directly, since the
   * field is public; it starts at 0.
   */
  public int getState() {
    return this.mState;
  }

  public abstract void setTitle(@Nullable String title);
}
