package com.beltadex.ant.home;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.login.login.login.LoginHomeActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.pswlock.PswLockActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import app.core.main.ui.lock.ActivityTimeTracker;

/**
 * The chat lock from the home title bar; the enterprise licence check the home screen
 * runs, against the licence server's stand-in, which refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLockTest {

    private static final String LOCK_PASSWORD = "2580";

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /**
     * With an app-lock password set, the app opens on the lock screen; the lock icon on the
     * home title bar locks the chats (the lock screen again); only the right password unlocks.
     */
    @Test
    public void lockIconLocksChatsAndOnlyTheRightPasswordUnlocks() {
        User alice = newUser("Alice");
        logInToHome(alice);
        closeScreens();
        // The user set a four-digit app-lock password earlier (its setup screen is not in the
        // build): stored where ActivityTimeTracker reads it.
        app().getSharedPreferences("app_lock", Context.MODE_PRIVATE).edit()
                .putString("lock_password", LOCK_PASSWORD).putInt("password_option", 2).commit();

        Activity start = AppStart.launch();

        assertTrue("start reached " + start, start instanceof PswLockActivity);
        AntHomeActivity home = AntHomeActivity.instance;
        unlock((PswLockActivity) start, home);

        View lockIcon = home.findViewById(R.id.lockChatView);
        assertEquals(View.VISIBLE, lockIcon.getVisibility());
        assertFalse(lockIcon.isSelected());
        tap(lockIcon);
        assertTrue("the chats are locked", ActivityTimeTracker.isLocked());
        assertTrue(lockIcon.isSelected());
        PswLockActivity lock = next(PswLockActivity.class);
        unlock(lock, home);

        assertFalse("the chats are unlocked", ActivityTimeTracker.isLocked());
        assertFalse(lockIcon.isSelected());
    }

    /**
     * The account's server is an enterprise server; when the app starts, the home screen
     * checks its licence, the licence server refuses, and confirming the notice logs the user out
     * to the login home.
     */
    @Test
    public void refusedLicenceLogsTheUserOut() {
        User alice = newUser("Alice");
        logInToHome(alice);
        closeScreens();
        // The user chose an enterprise server earlier (Set server on the login home).
        PreferenceUtil.setServerData(app(), "{\"appName\":\"Acme\",\"appInfo\":\"Acme messaging\"}");

        Activity start = AppStart.launch();

        assertTrue("start reached " + start, start instanceof AntHomeActivity);
        String refused = text(R.string.license_cannnot_use);
        Dialog[] notice = new Dialog[1];
        awaitTimed("the licence notice", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && AppStart.texts(dialog.getWindow().getDecorView()).contains(refused)) {
                notice[0] = dialog;
            }
            return notice[0] != null;
        });
        assertFalse("the notice can't be dismissed", shadowOf(notice[0]).isCancelable());
        tap(((AlertDialog) notice[0]).getButton(AlertDialog.BUTTON_POSITIVE));

        LoginHomeActivity loginHome = next(LoginHomeActivity.class);
        assertNotNull(loginHome);
        assertTrue("the home screen closed", start.isFinishing());
        assertEquals("", PreferenceUtil.getLocalNumber(app()));
        assertEquals("", PreferenceUtil.getServerData(app()));
    }

    // ---- helpers

    /**
     * On the lock screen (the home screen behind it): a wrong password is cleared and the screen
     * stays; the right one closes it and the home screen comes back.
     */
    private static void unlock(PswLockActivity lock, AntHomeActivity home) {
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        EditText entry = editText(lock.getWindow().getDecorView());
        assertNotNull("a password entry", entry);

        entry.setText("1111");
        ShadowLooper.idleMainLooper();
        assertFalse("a wrong password unlocks nothing", lock.isFinishing());
        assertEquals("", entry.getText().toString());

        entry.setText(LOCK_PASSWORD);
        ShadowLooper.idleMainLooper();
        assertTrue("the right password closes the lock", lock.isFinishing());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        ShadowLooper.idleMainLooper();
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
