/*
 * Connects the activity's annotated fields and its complete-button click to the inflated views,
 * and later removes that connection. The constructor looks up each required view by id and casts
 * it. Clicks on the complete button go through a debouncing listener to the activity's onClick.
 * unbind clears the fields and the listener and can run only once.
 */
package com.beltadex.ant.ui.setting;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public class TextTranslationLanguageActivity_ViewBinding implements Unbinder {
  private TextTranslationLanguageActivity target;

  private View completeButtonView;

  @UiThread
  public TextTranslationLanguageActivity_ViewBinding(TextTranslationLanguageActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_complete, "field 'tvComplete' and method 'onClick'");
    target.tvComplete = Utils.castView(view, R.id.tv_complete, "field 'tvComplete'", TextView.class);
    completeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0) {
        target.onClick(p0);
      }
    });
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", ImmersiveTitleBar.class);
    target.languageRecyclerView = Utils.findRequiredViewAsType(source, R.id.languageRecyclerView, "field 'languageRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextTranslationLanguageActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvComplete = null;
    target.titleBar = null;
    target.languageRecyclerView = null;

    // The button is kept in its own field so its listener can still be removed after the activity
    // reference is cleared.
    completeButtonView.setOnClickListener(null);
    completeButtonView = null;
  }
}
