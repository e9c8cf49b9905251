package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseCreateActivity;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * A screen that finds the app's state incomplete (here, no communication module) sends the
 * user through the start-up screen, which completes it; the start screen then opens as usual.
 */
@RunWith(RobolectricTestRunner.class)
public class IncompleteStartTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void theStartUpScreenCompletesTheAppAndTheHomeOpens() throws Exception {
        User alice = newUser("Alice");
        logInToHome(alice);
        ApplicationContext application = ApplicationContext.getInstance();
        Field module = ApplicationContext.class.getDeclaredField("communicationModule");
        module.setAccessible(true);
        module.set(application, null);

        // A screen that finishes in onCreate goes no further on Android.
        AntHomeActivity redirected = Robolectric.buildActivity(AntHomeActivity.class, new Intent(app(), AntHomeActivity.class)).create().get();
        assertTrue(redirected.isFinishing());
        next(PassphraseCreateActivity.class);
        homeScreen();
        assertNotNull(application.getCommunicationModule());
        assertTrue(application.isReady());
        assertTrue(application.isFullyInitialized());
    }
}
