package com.app.core.util.profile.callback;

/**
 * Result of loading the audio converter (see ProfileSyncer).
 */
public interface ProfileCallback {

    void onSuccess();

    void onFailure(Exception e);
}
