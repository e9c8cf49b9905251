package com.beltadex.ant.settings;

import static com.beltadex.ant.home.HomeFlows.logInToHome;
import static com.beltadex.ant.login.LoginFlows.app;
import static com.beltadex.ant.login.LoginFlows.await;
import static com.beltadex.ant.login.LoginFlows.open;
import static com.beltadex.ant.login.LoginFlows.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.setting.settings.SecuritySettingsActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import common.app.core.util.PasswordEncoder;

/**
 * The settings as a user reaches them: logged in on the home screen, the "me" tab opens the
 * privacy and security hub (SecuritySettingsActivity), whose rows open the settings screens.
 */
public final class SettingsFlows {

    private SettingsFlows() {
    }

    /** From the app's start: the user logs in and opens the privacy and security hub from home. */
    public static SecuritySettingsActivity hub(User user) {
        AntHomeActivity home = logInToHome(user);
        return open(new Intent(home, SecuritySettingsActivity.class));
    }

    /** Taps the positive button of the dialog on screen. */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        assertTrue(dialog.isShowing());
        tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Waits for the code the server sent to the address (email or "+86…" phone). */
    public static String codeSentTo(String address) {
        await("the code sent to " + address, () -> MessagingServer.latestCode(address) != null);
        return MessagingServer.latestCode(address);
    }

    /**
     * Two-step verification turned on earlier (on this device): the server holds the password and
     * recovery email, the app the state it keeps after turning it on.
     */
    public static void twoStepOn(User user, String password, String email) {
        MessagingServer.get().setTwoStepPassword(user.number, PasswordEncoder.encode(password), email, null);
        PreferenceUtil.setStepVerification(app(), true);
        PreferenceUtil.setStepVerificationEmail(app(), email == null ? "" : email);
    }

    public static String textOf(TextView view) {
        ShadowLooper.idleMainLooper();
        return view.getText().toString();
    }
}
