package com.app.core.util.profile.callback;

public class ProfileCallback {
}
