/*
 * Holds the views of a report layout and four bindable strings, leaving the setters that store
 * those strings and refresh the views to a concrete subclass.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public abstract class EnterpriseReportViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView nameText;
  @NonNull
  public final View topDivider;
  @NonNull
  public final EditText remarkInput;
  @NonNull
  public final TextView subtitleText;
  @NonNull
  public final TextView countText;
  @NonNull
  public final View bottomDivider;
  @NonNull
  public final TextView headingText;
  @NonNull
  public final RecyclerView reportList;
  @NonNull
  public final View footerDivider;
  @NonNull
  public final ImmersiveTitleBar titleBar;

  /**
   * The subclass's executeBindings reads these fields. They are public, so assigning one directly
   * sets no dirty bit and triggers no rebind.
   */
  @Bindable
  public String heading;

  @Bindable
  public String subtitle;

  @Bindable
  public String summary;

  @Bindable
  public String remark;

  /**
   * Views are matched by position, so this parameter order must match the casts in the subclass's
   * super call. _localFieldCount is passed to ViewDataBinding unchanged.
   */
  public EnterpriseReportViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView nameText, View topDivider, EditText remarkInput, TextView subtitleText,
      TextView countText, View bottomDivider, TextView headingText, RecyclerView reportList,
      View footerDivider, ImmersiveTitleBar titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameText = nameText;
    this.topDivider = topDivider;
    this.remarkInput = remarkInput;
    this.subtitleText = subtitleText;
    this.countText = countText;
    this.bottomDivider = bottomDivider;
    this.headingText = headingText;
    this.reportList = reportList;
    this.footerDivider = footerDivider;
    this.titleBar = titleBar;
  }

  /**
   * Abstract setters exist for heading, subtitle and summary only; code holding just this type can
   * set remark only through setVariable.
   */
  public abstract void setHeading(@Nullable String heading);

  public abstract void setSubtitle(@Nullable String subtitle);

  public abstract void setSummary(@Nullable String summary);
}
