package com.beltadex.ant.notifications;

public class MessageNotifier {
}
