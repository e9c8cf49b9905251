/*
 * Wraps the security_settings_view layout, which is inflated without a parent. The constructor
 * looks up five switches and one summary text by id, once. Each getter and setter reads or sets
 * the checked state of its switch directly, so the switch itself holds the value and no copy is
 * kept in this class. Callers inflate the binding, add getRoot() to a container, and then set or
 * read the toggles.
 */
package com.beltadex.ant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beltadex.ant.R;

/**
 * The privacy and security screen's views, from res/layout/security_settings_view.xml by id. Each
 * toggle's value is kept here and shown on its switch; the rows call the screen's onClick*
 * methods through the layout.
 */
public class SecuritySettingsViewBinding {

    private final View     root;
    private final Switch   relayCallSwitch;
    private final Switch   incognitoKeyboardSwitch;
    private final Switch   screenshotsSwitch;
    private final Switch   screenCaptureSwitch;
    private final Switch   messageClientSwitch;
    private final TextView fileDestroySummary;

    /**
     * The lookups run only here. If the layout lacks one of the ids, findViewById gives null, and
     * the matching getter or setter then throws a NullPointerException.
     */
    private SecuritySettingsViewBinding(View root) {
        this.root               = root;
        relayCallSwitch         = root.findViewById(R.id.relay_call_switch);
        incognitoKeyboardSwitch = root.findViewById(R.id.incognito_keyboard_switch);
        screenshotsSwitch       = root.findViewById(R.id.screenshots_switch);
        screenCaptureSwitch     = root.findViewById(R.id.screen_capture_switch);
        messageClientSwitch     = root.findViewById(R.id.message_client_switch);
        fileDestroySummary      = root.findViewById(R.id.file_destroy_summary);
    }

    public static SecuritySettingsViewBinding inflate(@NonNull LayoutInflater inflater) {
        // The view is inflated with a null parent and attachToRoot false. Its root layout params
        // are not applied until the caller adds getRoot() to a parent.
        return new SecuritySettingsViewBinding(inflater.inflate(R.layout.security_settings_view, null, false));
    }

    public View getRoot() {
        return root;
    }

    /**
     * Each getter reads the live checked state. It reflects the user's taps as well as the last
     * value a setter gave.
     */
    public boolean getRelayCall() {
        return relayCallSwitch.isChecked();
    }

    /**
     * setChecked notifies any checked-change listener on the switch when the state actually
     * changes. A listener set on it therefore runs for calls made from code too.
     */
    public void setRelayCall(boolean relayCall) {
        relayCallSwitch.setChecked(relayCall);
    }

    public boolean getIncognitoKeyboard() {
        return incognitoKeyboardSwitch.isChecked();
    }

    public void setIncognitoKeyboard(boolean incognitoKeyboard) {
        incognitoKeyboardSwitch.setChecked(incognitoKeyboard);
    }

    public boolean getScreenshots() {
        return screenshotsSwitch.isChecked();
    }

    public void setScreenshots(boolean screenshots) {
        screenshotsSwitch.setChecked(screenshots);
    }

    public boolean getScreenCapture() {
        return screenCaptureSwitch.isChecked();
    }

    public void setScreenCapture(boolean screenCapture) {
        screenCaptureSwitch.setChecked(screenCapture);
    }

    public boolean getMessageClient() {
        return messageClientSwitch.isChecked();
    }

    public void setMessageClient(boolean messageClient) {
        messageClientSwitch.setChecked(messageClient);
    }

    public void setFileDestroySummary(String summary) {
        fileDestroySummary.setText(summary);
    }
}
