package com.beltadex.ant.ui.listeners;

import androidx.lifecycle.DefaultLifecycleObserver;

/**
 * A helper of a screen that follows the screen's lifecycle (created, resumed, paused, destroyed).
 */
public interface CommonLifcycleListener extends DefaultLifecycleObserver {
}
