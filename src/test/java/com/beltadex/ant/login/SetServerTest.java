/*
 * Drives one scenario on Robolectric through the login home and the set-server screen, using the
 * shared LoginFlows helpers and checking both the screens and the stored server data after each
 * step. Screens are reached in order: a tap, then next for the activity expected to open. Results
 * that arrive later are polled with await instead of being read at once. The first stored-data
 * check expects the empty string after a refused save.
 */
package com.beltadex.ant.login;

import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.login.login.login.LoginHomeActivity;
import com.beltadex.ant.login.login.login.SetServerActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.robolectric.Shadows.shadowOf;

/**
 * The login home's Set server: the server the user names shows on the login home, Log in
 * then checks its licence, which is refused, and the refusal offers to go back to the default
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class SetServerTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void chosenServerShowsItsLicenceIsRefusedAndExitRevertsToTheDefault() {
        // Granted before the login home opens, so the flow runs as if the user had already allowed
        // storage and phone-state access.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LoginHomeActivity home = loginHome();
        tap(home, R.id.set_server);
        SetServerActivity setServer = next(SetServerActivity.class);

        // Saving with no name is refused with a toast, and the stored server data stays empty, so
        // the check runs before anything is written.
        tap(setServer, R.id.save);
        assertToast(R.string.set_server_name_empty);
        assertEquals("", PreferenceUtil.getServerData(app()));

        type(setServer, R.id.server_app_name, "Acme");
        type(setServer, R.id.server_app_info, "Acme messaging");
        tap(setServer, R.id.save);
        // A valid save finishes the set-server screen instead of opening another one.
        assertTrue(setServer.isFinishing());
        // Robolectric does not bring the home back to the foreground when the screen above it
        // finishes, so the pause and resume it would get on a device are called here by hand
        // before its texts are checked.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        // The label text is followed directly by the chosen name, with no space between, e.g. the
        // login_interface_app string then "Acme".
        assertTrue(shows(home, text(R.string.login_interface_app) + "Acme"));
        assertTrue(shows(home, "Acme messaging"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.server_info).getVisibility());

        tap(home, R.id.login);
        String refused = text(R.string.update_license_incorrect);
        // One-slot array, so the lambda, which can only capture effectively final locals, can hand
        // the found dialog back out.
        Dialog[] error = new Dialog[1];
        // Polls until the newest dialog is showing and holds the refusal text; a dialog without
        // that text is never stored, so another dialog shown first does not end the wait.
        await("the licence refused", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && AppStart.texts(dialog.getWindow().getDecorView()).contains(refused)) {
                error[0] = dialog;
            }
            return error[0] != null;
        });
        assertFalse("the refusal can't be dismissed", shadowOf(error[0]).isCancelable());
        assertTrue("no login screen past the refusal", noNewScreen());

        // The negative button resets the stored server data to the empty string, and the home goes
        // back to its default label with the server info hidden.
        tap(((AlertDialog) error[0]).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("", PreferenceUtil.getServerData(app()));
        assertTrue(shows(home, text(R.string.login_interface_signal)));
        assertEquals(View.GONE, home.findViewById(R.id.server_info).getVisibility());
    }
}
