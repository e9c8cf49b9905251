package com.beltadex.ant.ui.chatfile;

import com.beltadex.ant.ui.BaseFragment;

/**
 * Deprecated
 * Base class defining MediaFragment interface.
 */
@Deprecated
public abstract class BaseMediaFragment extends BaseFragment {
    /**
     * Listener for position and empty-state changes; it may stay null, so callers check before
     * notifying.
     */
    public MediaStateListener mediaListener;

    public interface MediaStateListener {
        /**
         * @param newIndex     index of the currently selected item
         */
        void onPositionChanged(int newIndex);

        /**
         * Called when the data collection changes between empty and non-empty.
         *
         * @param hasItems whether the data set holds any items
         */
        void onEmptyStateChanged(boolean hasItems);
    }

}
