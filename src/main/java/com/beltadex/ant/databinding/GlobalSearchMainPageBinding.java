/*
 * Declares the views and @Bindable state of a page with three counted sections, a search text and
 * a presenter, and leaves the setters to a subclass. The subclass turns those values into
 * visibility, text and click handlers. The constructor passes the component, root and local field
 * count to ViewDataBinding, then only stores the views it receives.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.ui.main.search.GlobalSearchPresenter;

public abstract class GlobalSearchMainPageBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout firstLayout;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final View firstDivider;

    @NonNull
    public final View secondDivider;

    @NonNull
    public final View thirdDivider;

    @NonNull
    public final TextView searchHintText;

    @NonNull
    public final LinearLayout secondLayout;

    @NonNull
    public final View firstSpacer;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView firstActionText;

    @NonNull
    public final TextView secondActionText;

    @NonNull
    public final TextView thirdActionText;

    @NonNull
    public final View moreDivider;

    @NonNull
    public final TextView moreText;

    @NonNull
    public final LinearLayout moreLayout;

    /**
     * Holds the last value given to the matching setter; GlobalSearchMainPageBindingImpl writes
     * these fields in its setters and reads them when it rebinds.
     */
    @Bindable
    public Integer mThirdCount;

    @Bindable
    public String mSearchText;

    @Bindable
    public GlobalSearchPresenter mPresenter;

    @Bindable
    public Integer mFirstCount;

    @Bindable
    public Integer mSecondCount;

    /**
     * The parameter order is a contract: GlobalSearchMainPageBindingImpl passes views from its
     * bindings array in exactly this order, so reordering these parameters means changing that
     * call as well.
     */
    public GlobalSearchMainPageBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout firstLayout
        , TextView firstText
        , View firstDivider
        , View secondDivider
        , View thirdDivider
        , TextView searchHintText
        , LinearLayout secondLayout
        , View firstSpacer
        , TextView secondText
        , TextView firstActionText
        , TextView secondActionText
        , TextView thirdActionText
        , View moreDivider
        , TextView moreText
        , LinearLayout moreLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstLayout = firstLayout;
        this.firstText = firstText;
        this.firstDivider = firstDivider;
        this.secondDivider = secondDivider;
        this.thirdDivider = thirdDivider;
        this.searchHintText = searchHintText;
        this.secondLayout = secondLayout;
        this.firstSpacer = firstSpacer;
        this.secondText = secondText;
        this.firstActionText = firstActionText;
        this.secondActionText = secondActionText;
        this.thirdActionText = thirdActionText;
        this.moreDivider = moreDivider;
        this.moreText = moreText;
        this.moreLayout = moreLayout;
    }

    /**
     * In GlobalSearchMainPageBindingImpl, each of these setters stores the value, sets its own
     * dirty bit and schedules a rebind; null is allowed and counts are then treated as 0.
     */
    public abstract void setThirdCount(@Nullable Integer ThirdCount);

    public abstract void setSearchText(@Nullable String SearchText);

    public abstract void setPresenter(@Nullable GlobalSearchPresenter Presenter);

    public abstract void setFirstCount(@Nullable Integer FirstCount);

    public abstract void setSecondCount(@Nullable Integer SecondCount);
}
