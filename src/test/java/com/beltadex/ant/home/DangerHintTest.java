/*
 * Logs a new user into the home screen and sends the local danger-hint broadcast. It then checks
 * that the next screen started is the hint, that home is finishing, that the hint shows its title,
 * and that the exit button finishes the hint.
 */
package com.beltadex.ant.home;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.AppDangerHintActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The danger hint: told that the app is not safe, the home screen gives way to the hint,
 * and the hint's Close leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DangerHintTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void dangerHintReplacesTheHomeAndCloses() {
        AntHomeActivity home = logInToHome(newUser("Dora"));

        // Goes through LocalBroadcastManager, so only receivers registered with it in this process
        // get the broadcast, and only for this exact action string.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("antmeassger.com.activity.appValidateDangerHintMessageReceived"));

        AppDangerHintActivity hint = next(AppDangerHintActivity.class);
        assertTrue("the home screen closed", home.isFinishing());
        assertTrue(shows(hint, text(R.string.app_danger_hint_title)));
        tap(hint, R.id.exit);
        assertTrue(hint.isFinishing());
    }
}
