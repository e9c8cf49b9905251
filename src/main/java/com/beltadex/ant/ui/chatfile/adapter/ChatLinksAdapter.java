package com.beltadex.ant.ui.chatfile.adapter;

public class ChatLinksAdapter {
}
