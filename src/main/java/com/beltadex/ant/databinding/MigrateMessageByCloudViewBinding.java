/*
 * Abstract binding for a message migration screen with a title bar, a progress bar, and title and
 * subtitle text. It exposes the views and the bindable progress, subtitle and title values. Their
 * setters are left to the generated subclass, which maps each value onto its view.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public abstract class MigrateMessageByCloudViewBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImmersiveTitleBar titleBar;

  /**
   * Last progress value set; the subclass pushes it into progressBar.
   */
  @Bindable
  public int mProgress;

  @Bindable
  public String mSubtitle;

  @Bindable
  public String mTitle;

  public MigrateMessageByCloudViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ProgressBar progressBar, TextView subtitleView, TextView titleView,
      ImmersiveTitleBar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.titleBar = titleBar;
  }

  public abstract void setProgress(int progress);

  public abstract void setSubtitle(@Nullable String subtitle);

  public abstract void setTitle(@Nullable String title);
}
