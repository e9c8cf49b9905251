package com.app.core.util;

public class DeviceStateManager {
}
