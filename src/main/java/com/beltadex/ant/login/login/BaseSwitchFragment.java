/*
 * Abstract fragment base that holds one public SwitchListener, set through setListener, through
 * which subclasses report a boolean result; each subclass must implement refreshContent to reload
 * what it shows.
 */
package com.beltadex.ant.login.login;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseSwitchFragment extends Fragment {

    public interface SwitchListener {
        void onSwitchResult(final boolean isSuccess);
    }

    public SwitchListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListener(SwitchListener listener) {
        this.listener = listener;
    }

    public abstract void refreshContent();

}
