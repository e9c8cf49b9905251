package com.beltadex.ant.view.chat.state;

public class ChatStateManager {
}
