package com.app.core.logging;

public class SignalLogger {
}
