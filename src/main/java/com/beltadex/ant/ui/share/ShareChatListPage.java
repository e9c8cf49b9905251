package com.beltadex.ant.ui.share;

public class ShareChatListPage {
}
