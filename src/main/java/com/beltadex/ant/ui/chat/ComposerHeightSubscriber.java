/*
 * Reacts to each layout change emitted by the input layout. It refreshes the touch regions through
 * the shared ConversationLayoutListener, and clears the sticker, emoji and camera button
 * selections when no panel is showing. It also copies the input layout's drag mode to the editor
 * and caps the getAtRecyclerView list to the space left in the message list.
 */
package com.beltadex.ant.ui.chat;

import com.beltadex.ant.events.CloseStickerPanelEvent;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.rx.ResultObserver;

public class ComposerHeightSubscriber extends ResultObserver<Boolean> {
    ConversationLayoutListener layoutListener;

    public ComposerHeightSubscriber(ConversationLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * Runs for every emission, whatever the Boolean value is, because the result is never read.
     */
    @Override
    public void onNext(Boolean result) {
        layoutListener.refreshTouchRegions();

        // A sticker button that is still selected while no panel is visible means the sticker
        // panel was open, so a CloseStickerPanelEvent is posted before all three buttons are
        // deselected.
        if (!layoutListener.fragment.getBinding().inputLayout.isPanelVisible()) {
            if (layoutListener.fragment.getBinding().stickerButton.isSelected()) {
                EventBusUtils.post(new CloseStickerPanelEvent(1));
            }

            layoutListener.fragment.getBinding().stickerButton.setSelected(false);
            layoutListener.fragment.getBinding().emojiButton.setSelected(false);
            layoutListener.fragment.getBinding().cameraButton.setSelected(false);
        }
        layoutListener.fragment.getBinding().editorView.setDragMode(layoutListener.fragment.getBinding().inputLayout.getDragMode());
        
        LogUtil.error("testchatlayout","setmax height->" + layoutListener.fragment.getBinding().rootLayout.getMeasuredHeight()+" - "+layoutListener.fragment.getBinding().messageList.getMeasuredHeight()+" - " + layoutListener.fragment.getConversationMonitor().getReservedHeight());
        // The cap is the message list's measured height minus the monitor's reserved height, so
        // 1200 - 200 gives 1000; a result of zero or below is passed on unchanged.
        layoutListener.fragment.getAtRecyclerView().setMaxHeight(layoutListener.fragment.getBinding().messageList.getMeasuredHeight()-layoutListener.fragment.getConversationMonitor().getReservedHeight());

    }
}
