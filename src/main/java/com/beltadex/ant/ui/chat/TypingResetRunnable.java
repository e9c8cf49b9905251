/*
 * Posted 500 ms after each text change by EditorStateListener, it clears the fragment's
 * scrolled-to-bottom flag.
 */
package com.beltadex.ant.ui.chat;

public class TypingResetRunnable implements Runnable {

    EditorStateListener stateListener;

    public TypingResetRunnable(EditorStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void run() {
        stateListener.layoutListener.fragment.setScrolledToBottom(false);
    }
}
