package com.beltadex.ant.settings;

import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.settings.SettingsFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.shadows.ShadowLooper;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.pswlock.PswLockActivity;
import com.beltadex.ant.ui.pswlock.PswLockCheckActivity;
import com.beltadex.ant.ui.pswlock.PswLockCloudActivity;
import com.beltadex.ant.ui.pswlock.PswLockFirstActivity;
import com.beltadex.ant.ui.pswlock.PswLockSecondActivity;
import com.beltadex.ant.ui.pswlock.PswLockSettingActivity;
import com.beltadex.ant.ui.setting.settings.SecuritySettingsActivity;
import com.beltadex.ant.util.PreferenceUtil;

import lib.app.main.cloud.disk.CloudDiskUtil;

import org.whispersystems.libsignal.CloudDiskCipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.main.ui.lock.ActivityTimeTracker;

/** The app-lock and message-lock passcodes, entered twice, and the lock screen they guard; the cloud-disk password. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** Taps the digits on the screen's keypad (its keys are 1–9, then 0). */
    private static void enter(Activity screen, String digits) {
        ViewGroup keypad = screen.findViewById(R.id.recyclerView);
        for (char digit : digits.toCharArray()) {
            assertTrue(keypad.getChildAt(digit == '0' ? 9 : digit - '1').performClick());
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The app-lock password from the hub's passcode row: a second entry that differs is refused;
     * the same one is kept, and the app then opens on the lock screen, which that password opens.
     */
    @Test
    public void appLockPasswordSetTwiceGuardsTheApp() {
        User alice = newUser("Alice");
        SecuritySettingsActivity hub = hub(alice);

        tap(hub, R.id.passcode_row);
        PswLockSettingActivity settings = next(PswLockSettingActivity.class);
        tap(settings, R.id.app_lock_row);
        PswLockFirstActivity first = next(PswLockFirstActivity.class);
        enter(first, "123456");
        PswLockSecondActivity second = next(PswLockSecondActivity.class);
        enter(second, "654321");
        assertEquals(text(R.string.psw_lock_different_password), textOf(second.findViewById(R.id.errorTv)));
        assertEquals(View.VISIBLE, second.findViewById(R.id.wrongHint).getVisibility());
        assertEquals("", ActivityTimeTracker.getAppLockPassword());

        enter(second, "123456");
        assertToast(R.string.setting_succeed);
        assertEquals("123456", ActivityTimeTracker.getAppLockPassword());
        assertTrue(second.isFinishing());
        assertTrue(first.isFinishing());

        closeScreens();
        Activity start = AppStart.launch();
        assertTrue("start reached " + start, start instanceof PswLockActivity);
        assertTrue("the prompt", shows(start, text(R.string.psw_lock_enter_password)));
        EditText entry = editText(start.getWindow().getDecorView());
        entry.setText("123456");
        ShadowLooper.idleMainLooper();
        assertTrue("the password opens the lock", start.isFinishing());
    }

    /**
     * The message lock may not take the app lock's password; with a lock set, the passcode row
     * asks for it before the passcode settings open, refusing a wrong one.
     */
    @Test
    public void messageLockRefusesTheAppLockPasswordAndSettingsAskForTheLock() {
        User bob = newUser("Bob");
        SecuritySettingsActivity hub = hub(bob);
        tap(hub, R.id.passcode_row);
        PswLockSettingActivity settings = next(PswLockSettingActivity.class);
        tap(settings, R.id.app_lock_row);
        enter(next(PswLockFirstActivity.class), "111222");
        enter(next(PswLockSecondActivity.class), "111222");

        tap(settings, R.id.message_lock_row);
        PswLockFirstActivity messageLock = next(PswLockFirstActivity.class);
        enter(messageLock, "111222");
        assertEquals(text(R.string.psw_lock_same_password_message), textOf(messageLock.findViewById(R.id.errorTv)));
        assertTrue(noNewScreen());
        enter(messageLock, "333444");
        enter(next(PswLockSecondActivity.class), "333444");
        assertEquals("333444", ActivityTimeTracker.getMessageLockPassword());

        tap(hub, R.id.passcode_row);
        PswLockCheckActivity check = next(PswLockCheckActivity.class);
        assertTrue("the prompt", shows(check, text(R.string.psw_lock_enter_password)));
        type(check, R.id.psw_input, "999999");
        assertEquals(text(R.string.psw_lock_wrong_password), shownError(check));
        assertTrue(noNewScreen());
        type(check, R.id.psw_input, "111222");
        next(PswLockSettingActivity.class);
        assertTrue(check.isFinishing());
    }

    /**
     * The cloud disk without a password opens the password set-up, where the password
     * entered twice goes to the server (as the token made from the number and the password);
     * then the cloud disk asks for it: a wrong one says how many tries are left, the right one
     * opens the disk.
     */
    @Test
    public void cloudDiskPasswordSetThenAskedFor() {
        User carol = newUser("Carol");
        SecuritySettingsActivity hub = hub(carol);

        CloudDiskUtil.openCloudDisk(hub);
        enter(next(PswLockFirstActivity.class), "135790");
        enter(next(PswLockSecondActivity.class), "135790");
        await("the cloud disk set up", () -> PreferenceUtil.isCloudDiskEnabled(app()));
        assertEquals(CloudDiskCipher.getToken(carol.number, "135790"), PreferenceUtil.getCloudToken(app()));

        CloudDiskUtil.openCloudDisk(hub);
        PswLockCloudActivity cloud = next(PswLockCloudActivity.class);
        enter(cloud, "111111");
        await("the tries left", () -> text(R.string.psw_lock_cloud_verify_password_wrong_t, 4).equals(textOf(cloud.findViewById(R.id.errorTv))));
        assertFalse(cloud.isFinishing());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        enter(cloud, "135790");
        await("the cloud disk opened", cloud::isFinishing);
        assertEquals(CloudDiskCipher.getMessageKeys(carol.number, "135790"), PreferenceUtil.getCloudKey(app()));
    }

    private static String shownError(Activity screen) {
        ShadowLooper.idleMainLooper();
        return AppStart.texts(screen.getWindow().getDecorView()).contains(text(R.string.psw_lock_wrong_password))
                ? text(R.string.psw_lock_wrong_password) : "";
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
