/*
 * Computes and publishes the screen rectangles that the conversation screen uses to route touches.
 * On the first global layout with a nonzero root height, it detaches itself and captures the
 * window, status bar, root layout and input bar sizes. It then builds the editor, panel and full
 * regions, posts a first HandleConversationTouchEvent, and installs the composer, touch, enter,
 * backspace and editor-state listeners, each holding this object. After that, those listeners call
 * refreshTouchRegions, which moves the top of the panel or full region according to the keyboard
 * state and reposts the list. The three TouchRegion objects are created once and then changed in
 * place.
 */
package com.beltadex.ant.ui.chat;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.beltadex.ant.R;
import com.beltadex.ant.events.HandleConversationTouchEvent;
import com.beltadex.ant.util.event.EventBusUtils;

import shared.client.core.ui.touch.TouchRegion;
import com.beltadex.ant.util.DebugFlags;

import java.util.Arrays;

public class ConversationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    /**
     * Package-visible so the helper listeners can reach the fragment's binding and state through
     * this object.
     */
    final ConversationFragment fragment;

    /**
     * The inset reported by inputLayout; it is reread on every refreshTouchRegions call and set by
     * EditorStateListener while it is still zero.
     */
    private int viewInset;
    private int statusBarHeight;
    private int inputBarHeight;
    /**
     * Captured from rootLayout's height at first layout and subtracted when computing region tops.
     */
    private int editorHeight;
    /**
     * The decor view height at first layout; it is the bottom edge for the panel and full regions.
     */
    private int windowHeight;

    private TouchRegion panelRegion;
    private TouchRegion editorRegion;
    private TouchRegion fullRegion;

    public ConversationLayoutListener(ConversationFragment fragment) {
        this.fragment = fragment;
        this.editorRegion = new TouchRegion(new Rect());
        this.panelRegion  = new TouchRegion(new Rect());
        this.fullRegion   = new TouchRegion(new Rect());
    }

    int getViewInset() {
        return viewInset;
    }

    void setViewInset(int viewInset) {
        this.viewInset = viewInset;
    }

    TouchRegion getPanelRegion() {
        return panelRegion;
    }

    TouchRegion getEditorRegion() {
        return editorRegion;
    }

    /**
     * Rereads the inset, then moves one region's top edge. With the keyboard up, fullRegion's top
     * is window height minus root height, editor height, inset, status bar and keyboard height;
     * otherwise panelRegion's top leaves out the keyboard. For example, 2000 - 1200 - 100 - 0 - 50
     * gives a panel top of 650. The media selection region is added only while an audio send is
     * pending or a selection is active.
     */
    void refreshTouchRegions() {
        viewInset = this.fragment.getBinding().inputLayout.getViewInset();
        if (fragment.getBinding().inputLayout.isKeyboardVisible()) {
            this.fragment.getBinding().editorView.showMarkdownBar();
            fullRegion.getRect().top = windowHeight - editorHeight -
                    fragment.getBinding().editorView.computeEditorHeight(false) -
                    viewInset - statusBarHeight-this.fragment.getBinding().inputLayout.getKeyboardHeight();
            EventBusUtils.post(new HandleConversationTouchEvent((ConversationFragment.audioSendPending || fragment.getConversationState().selectionActive.get()) ?
                    Arrays.asList(editorRegion, fullRegion, fragment.getMediaSelection()) :
                    Arrays.asList(editorRegion, fullRegion)));
        } else {
            panelRegion.getRect().top = windowHeight - editorHeight -
                    fragment.getBinding().editorView.computeEditorHeight(false) -
                    viewInset - statusBarHeight;
            EventBusUtils.post(new HandleConversationTouchEvent((ConversationFragment.audioSendPending || fragment.getConversationState().selectionActive.get()) ?
                    Arrays.asList(editorRegion, panelRegion, fragment.getMediaSelection()) :
                    Arrays.asList(editorRegion, panelRegion)));
        }
    }

    @Override
    public void onGlobalLayout() {
        // A zero root height means the layout has not been measured yet, so the listener stays
        // registered and waits for a later pass.
        if (fragment.getBinding().getRoot().getHeight() != 0) {
            // Removing itself here makes the setup below run at most once for this registration,
            // so the listeners and the subscription are not installed again on later passes.
            fragment.getBinding().inputLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            viewInset        = fragment.getBinding().inputLayout.getViewInset();
            statusBarHeight  = DebugFlags.getStatusBarHeight();
            editorHeight     = fragment.getBinding().rootLayout.getHeight();
            windowHeight     = fragment.getActivity().getWindow().getDecorView().getHeight();
            inputBarHeight   = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.conversation_input_bar_height);

            // The editor region covers the title bar's bounds, starting from the top-left corner.
            editorRegion.getRect().set(0, 0, fragment.getBinding().titleBinding.getRoot().getWidth(),
                    fragment.getBinding().titleBinding.getRoot().getHeight());
            // The panel region starts input bar height, inset and status bar height above the
            // window bottom, and spans the full root width down to the window bottom.
            panelRegion.getRect().set(0, windowHeight - statusBarHeight -
                    inputBarHeight - viewInset, fragment.getBinding().getRoot().getWidth(), windowHeight);
            fullRegion.getRect().set(0, 0, fragment.getBinding().getRoot().getWidth(), windowHeight);

            fragment.getMediaSelection().setRect(new Rect(0, 0,
                    fragment.getBinding().getRoot().getWidth(),
                    fragment.getBinding().getRoot().getHeight()));

            // From here on, every layout change emitted by inputLayout reaches
            // ComposerHeightSubscriber, which calls refreshTouchRegions.
            fragment.getBinding().inputLayout.layoutChanges().subscribe(new ComposerHeightSubscriber(this));
            EventBusUtils.post(new HandleConversationTouchEvent(Arrays.asList(editorRegion, panelRegion)));

            fragment.getBinding().inputLayout.setOnTouchLayoutListener(new EditorTouchListener(this));
            fragment.getBinding().editorView.getEditText().setOnEditorActionListener(new EditorEnterActionListener(this));
            fragment.getBinding().editorView.getEditText().setOnKeyListener(new EditorBackspaceKeyListener(this));
            fragment.getBinding().editorView.setEditorStateChangeListener(new EditorStateListener(this));
        }
    }
}
