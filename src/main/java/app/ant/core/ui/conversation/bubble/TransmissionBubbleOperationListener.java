package app.ant.core.ui.conversation.bubble;

/**
 * Taps on the transfer icons of a media bubble: the pending (download) icon starts the download,
 * the cancel icon pauses the running transfer.
 */
public interface TransmissionBubbleOperationListener {

    void onDownload();

    void onPause();
}
