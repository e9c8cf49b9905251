package com.beltadex.ant.dialog;

/**
 * The actions a chat's action dialog offers.
 */
public class ActionDialog {

    /** Override the actions the dialog offers. */
    public static class DialogActionListener {
        /** Clear the chat's messages but keep the chat. */
        public void onClearAction() {
        }

        /** Delete the chat. */
        public void onDeleteAction() {
        }
    }
}
