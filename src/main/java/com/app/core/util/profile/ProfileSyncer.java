package com.app.core.util.profile;

public class ProfileSyncer {
}
