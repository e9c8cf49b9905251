package com.app.core.logging;

public class LogInitializer {
}
