package com.beltadex.ant.profile;

import static com.beltadex.ant.login.LoginFlows.app;
import static com.beltadex.ant.login.LoginFlows.homeScreen;
import static com.beltadex.ant.login.LoginFlows.logIn;
import static com.beltadex.ant.login.LoginFlows.open;
import static com.beltadex.ant.login.LoginFlows.passwordScreenForEmail;
import static com.beltadex.ant.login.LoginFlows.passwordScreenForPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.setting.myinformation.MyInformationActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import common.app.core.util.PasswordEncoder;

/**
 * The "me" screens as a user reaches them: an account logs in to the home screen, and the home
 * screen's "me" tab opens the profile hub (here: the intent the tab sends).
 */
public final class ProfileFlows {

    private ProfileFlows() {
    }

    /** The profile hub, opened from the home screen. */
    public static MyInformationActivity openHub(AntHomeActivity home) {
        return open(new Intent(home, MyInformationActivity.class));
    }

    /**
     * An account registered, as its owner did on this device (so a login here needs no
     * new-device code), with an email address and/or a phone number ("+86" and the national
     * number), the password {@link HomeFlows#PASSWORD} and a name; returns its number.
     */
    public static String register(String name, String email, String phone) {
        MessagingServer server = MessagingServer.get();
        String device = Settings.Global.getString(app().getContentResolver(), Settings.Global.DEVICE_NAME);
        String number = server.registerAccount(email, phone == null ? null : "+86" + phone,
                PasswordEncoder.encode(HomeFlows.PASSWORD), device);
        server.setProfileName(number, name);
        return number;
    }

    /** From the app's start: Log in with the email address and password, to the home screen. */
    public static AntHomeActivity logInToHomeByEmail(String email) {
        grantPermissions();
        logIn(passwordScreenForEmail(email), HomeFlows.PASSWORD);
        return home();
    }

    /** From the app's start: Log in with the phone number ("+86") and password, to the home screen. */
    public static AntHomeActivity logInToHomeByPhone(String phone) {
        grantPermissions();
        logIn(passwordScreenForPhone("86", phone), HomeFlows.PASSWORD);
        return home();
    }

    private static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private static AntHomeActivity home() {
        AntHomeActivity home = homeScreen();
        HomeFlows.settle();
        return home;
    }

    /** The text of a text view of the screen. */
    public static String textOf(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        assertNotNull(screen.getResources().getResourceEntryName(id), view);
        return view.getText().toString();
    }

    /** Taps the positive button of the dialog shown last. */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The account's address as the server has it: [email, phone]. */
    public static String[] serverAddresses() {
        return MessagingServer.get().addressesOf(PreferenceUtil.getLocalNumber(app()));
    }

    public static void assertNoScreenOpened() {
        assertEquals(null, shadowOf(app()).peekNextStartedActivity());
    }
}
