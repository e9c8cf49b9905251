package com.app.common;

public class LoginStatusMonitor {
}
