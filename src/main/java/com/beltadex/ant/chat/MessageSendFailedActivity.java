package com.beltadex.ant.chat;

public class MessageSendFailedActivity {
}
