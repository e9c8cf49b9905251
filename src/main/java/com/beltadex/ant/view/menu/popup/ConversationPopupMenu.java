package com.beltadex.ant.view.menu.popup;

import android.widget.PopupWindow;

/**
 * The menu a chat-list row shows over itself.
 */
public class ConversationPopupMenu extends PopupWindow {
}
