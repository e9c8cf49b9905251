package com.beltadex.ant.view.menu.popup;

public class ConversationPopupMenu {
}
