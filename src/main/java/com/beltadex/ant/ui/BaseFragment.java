package com.beltadex.ant.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. Sets up the views once they exist (initViews, which subclasses
 * extend or hook through onInitView), and tells when the fragment comes into and goes out of the
 * user's sight: a page of a ViewPager is resumed with its neighbours, so "shown" means resumed
 * and the current page (userVisible).
 */
public class BaseFragment extends Fragment {

    /** True while the fragment is resumed and the page the user sees. */
    public boolean userVisible;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /** Sets up the views; runs once the fragment's view exists. */
    public void initViews() {
        onInitView();
    }

    /** A subclass's part of initViews. */
    public void onInitView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            setShown(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setShown(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            setShown(isVisibleToUser);
        }
    }

    /** The fragment came into the user's sight. */
    public void onFragmentResume() {
    }

    /** The fragment went out of the user's sight. */
    public void onFragmentPause() {
    }

    /** Redraws the fragment's list from its data. */
    public void refreshAdapter() {
    }

    private void setShown(boolean shown) {
        if (userVisible == shown) {
            return;
        }
        userVisible = shown;
        if (shown) {
            onFragmentResume();
        } else {
            onFragmentPause();
        }
    }

    /** A page held by a screen became the one on show. */
    public void onShow() {
    }

    /** The page went off screen. */
    public void onHide() {
    }

    /** The page is about to be shown: its views can be prepared. */
    public void onPrepare() {
    }

    /** The page redraws itself (after a theme change). */
    public void onRefresh() {
    }

    /** A back press reached the page; true when the page took it. */
    public boolean onBackPressed() {
        return false;
    }
}
