package com.beltadex.ant.notifications;

public class MarkReadReceiver {
}
