package com.app.core.jobmanager.requirements;

public class ScreenStateReceiver {
}
