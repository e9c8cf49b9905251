package app.shared.core.ui.chat.controllers;

/**
 * What the message list asks of the conversation screen around it.
 */
public interface UiController {

    /** Closes the keyboard and any input panel, before a page or menu opens. */
    void hidePanels();

    /** The number of messages that mention the user and have not been seen. */
    void setPendingCount(int count);

    /** Plays voice messages through the loudspeaker (true) or the earpiece (false). */
    void setAudioOutput(boolean fromMenu, boolean speaker);

    /** The counts of a multi-selection: messages, media among them, and pictures. */
    void updateSelectionCounts(int selectionCount, int mediaCount, int imageCount);

    /** Shows the "jump to the latest messages" button. */
    void setScrollToLatestVisible(boolean visible);
}
