package com.app.core.messages;

public class ExpiringMessageManager {
}
