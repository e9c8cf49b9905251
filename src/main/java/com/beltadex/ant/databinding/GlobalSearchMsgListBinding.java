/*
 * Declares the binding base for a layout with a tip TextView above a RecyclerView, plus the
 * bindable tip string that a subclass turns into view state.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.recyclerview.widget.RecyclerView;

public abstract class GlobalSearchMsgListBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final TextView tipView;

  @NonNull
  public final RecyclerView resultList;

  @Bindable
  public String mTipText;

  public GlobalSearchMsgListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tipView, RecyclerView resultList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tipView = tipView;
    this.resultList = resultList;
  }

  /**
   * GlobalSearchMsgListBindingImpl stores the value in mTipText, marks it dirty and rebinds,
   * hiding tipView when the text is null or empty.
   */
  public abstract void setTipText(@Nullable String tipText);
}
