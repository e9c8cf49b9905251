/*
 * Robolectric tests of the app's ApplicationContext: the staged start, the job manager and
 * communication module built on demand, the rebuild when its static instance is gone, and the URL
 * and logo getters that read stored settings. Each test takes the Application Robolectric set up
 * through app(). Where work is queued on the main looper, the test idles that looper before
 * checking the result.
 */
package com.beltadex.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.core.jobmanager.Job;
import com.beltadex.ant.jobmanager.JobParameters;
import com.beltadex.ant.login.login.login.LoginHomeActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ApplicationContextTest {

    private ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    /** The process starts staged; the deferred stage makes the app ready and a fresh install reaches the login home. */
    @Test
    public void startsStagedAndShowsTheLoginHome() {
        // Right after creation the network side is ready, but isReady stays false until the main
        // looper runs the deferred stage.
        ApplicationContext app = app();
        assertSame(app, ApplicationContext.getInstance());
        assertTrue(app.isNetworkInitialized());
        assertFalse(app.isReady());

        ShadowLooper.idleMainLooper();
        assertTrue(app.isReady());
        assertTrue(PreferenceUtil.isDefaultSettingsInitialized(app));

        // launch follows each screen the launcher starts; on a fresh install the last one should
        // be the login home, showing the login string.
        Activity screen = AppStart.launch();
        assertTrue(screen instanceof LoginHomeActivity);
        assertTrue(AppStart.texts(screen.getWindow().getDecorView()).contains(app.getString(R.string.login_home_login)));
    }

    /** The job manager is built on demand with the communication module, and runs added jobs. */
    @Test
    public void jobManagerRunsJobsAndCommunicationModuleIsBuilt() throws Exception {
        ApplicationContext app = app();
        // A one-element array lets the anonymous receiver set a flag, since a captured local
        // variable must be effectively final.
        final boolean[] refreshed = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0] = true;
            }
        }, new IntentFilter("ACTION_REFRESH_ACCOUNT_MANAGER"));
        // No module exists before the first job; adding one below must build it.
        assertNull(app.getCommunicationModule());

        final CountDownLatch ran = new CountDownLatch(1);
        app.getJobManager().add(new CountingJob(ran));

        // Waits at most 5 seconds for CountingJob.onRun to count down, and fails if the job never
        // runs.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotNull(app.getCommunicationModule());
        assertNotNull(app.getCommunicationModule().provideSignalAccountManager());
        // The refresh broadcast is delivered through the main looper, so the looper is idled
        // before the flag is read.
        ShadowLooper.idleMainLooper();
        assertTrue(refreshed[0]);
    }

    /** A screen that finds the app state gone rebuilds it and hands over to the passphrase screen. */
    @Test
    public void incompleteStateIsRebuiltAndRedirected() throws Exception {
        ApplicationContext app = app();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // With the instance in place, nothing is redirected.
        assertFalse(ApplicationContext.redirectToPassphraseIfNeeded(activity));

        // Reflection clears the private static instance so the app state looks gone to the next
        // call.
        Field instance = ApplicationContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // The call now returns true, puts the same app back as the instance, and starts the
        // passphrase-create screen.
        assertTrue(ApplicationContext.redirectToPassphraseIfNeeded(activity));
        assertSame(app, ApplicationContext.getInstance());
        assertEquals(PassphraseCreateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Domain URLs fall back and then follow the stored settings; the logo falls back to the app's own. */
    @Test
    public void urlsFollowTheStoredSettings() {
        ApplicationContext app = app();
        // Before any domain is stored, the fallback URL is returned.
        assertEquals("https://assets.example/", app.getEmojiUrl());
        PreferenceUtil.setEmojiDomain(app, "https://emoji.test/");
        assertEquals("https://emoji.test/", app.getEmojiUrl());

        PreferenceUtil.setFileDomain(app, "https://files.test");
        // The stored file domain comes back exactly as stored, without a trailing slash added.
        assertEquals("https://files.test", app.getFileDomainUrl());
        assertEquals(R.drawable.logo_ant, app.getLogoResId());
    }

    static class CountingJob extends Job {
        /**
         * transient keeps the latch out of Java serialization of the job; it is only needed inside
         * the running test.
         */
        private final transient CountDownLatch ran;

        CountingJob(CountDownLatch ran) {
            super(JobParameters.newBuilder().create());
            this.ran = ran;
        }

        @Override public void onAdded() {}
        @Override public void onRun() { ran.countDown(); }
        /**
         * Returning false means a failed run is not retried.
         */
        @Override public boolean onShouldRetry(Exception exception) { return false; }
        @Override public void onCanceled() {}
    }
}
