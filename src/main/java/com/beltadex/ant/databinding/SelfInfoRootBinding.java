/*
 * Abstract base for the self-info root binding. It holds a view stub proxy and a swipe-refresh
 * layout as final fields. A subclass supplies both to the constructor after the three arguments
 * that go to ViewDataBinding.
 */
package com.beltadex.ant.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class SelfInfoRootBinding extends ViewDataBinding {
  @NonNull
  public final ViewStubProxy viewStub;
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  public SelfInfoRootBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewStubProxy viewStub, SwipeRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewStub = viewStub;
    this.refreshLayout = refreshLayout;
  }
}
