/*
 * Exercises AddCustomStatusActivity in its add and edit modes against the shortcut statuses the
 * server stores, which statuses reads back after each step. editIntent selects edit mode with an
 * operate_type of 1 and the status under online_status. The retry test counts Flowable
 * subscriptions from subscribers whose class name starts with the activity's, through a global
 * RxJava hook. It resets that hook in finally so other tests are not affected.
 */
package com.beltadex.ant.profile;

import static com.beltadex.ant.home.HomeFlows.logInToHome;
import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.home.HomeFlows.pickInDialog;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.setting.myinformation.AddCustomStatusActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.CustomStatus;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A quick custom status is added (an emoji, a text, when it clears), edited and deleted; an
 * edit of a status the server no longer has is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomStatusTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void statusAddedEditedAndDeleted() {
        User me = newUser("Mia");
        AntHomeActivity home = logInToHome(me);

        AddCustomStatusActivity add = open(new Intent(home, AddCustomStatusActivity.class));
        tap(add, R.id.add_sticker);
        // The sticker button opens a popup window; child 1 of its content view is the emoji the
        // asserts expect as 💼.
        ViewGroup emojis = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        assertTrue(emojis.getChildAt(1).performClick());
        ShadowLooper.idleMainLooper();
        type(add, R.id.custom_status, "In a meeting");
        tap(add, R.id.save);
        await("the status saved", add::isFinishing);
        List<CustomStatus> saved = statuses(me);
        assertEquals(1, saved.size());
        assertEquals("In a meeting", saved.get(0).getName());
        assertEquals("💼", saved.get(0).getEmoji());
        // With no clear-time pick, the saved clear time is 30 × 60 = 1800 seconds.
        assertEquals(30 * 60, saved.get(0).getClearTime());

        AddCustomStatusActivity edit = open(editIntent(home, saved.get(0)));
        type(edit, R.id.custom_status, "Out for lunch");
        tap(edit, R.id.clear_time_layout);
        // Index 1 of the clear-time values is the choice that is stored as 60 × 60 = 3600 seconds.
        pickInDialog(app().getResources().getStringArray(R.array.custom_status_clear_time_values)[1]);
        tap(edit, R.id.save);
        await("the status edited", edit::isFinishing);
        assertEquals("Out for lunch", statuses(me).get(0).getName());
        assertEquals(60 * 60, statuses(me).get(0).getClearTime());

        AddCustomStatusActivity delete = open(editIntent(home, statuses(me).get(0)));
        tap(delete, R.id.delete);
        await("the status deleted", () -> statuses(me).isEmpty());

        // The first saved status was deleted above, so saving an edit of it fails and shows the
        // failure toast.
        AddCustomStatusActivity stale = open(editIntent(home, saved.get(0)));
        tap(stale, R.id.save);
        assertToast(R.string.CustomStatus_failed_to_save_status);
    }

    /** A pick joins a full list of 30 recent statuses as the newest, and the oldest goes. */
    @Test
    public void pickJoinsFullRecentList() {
        AntHomeActivity home = logInToHome(newUser("Noa"));
        List<CustomStatus> recent = new ArrayList<>();
        // Thirty entries tagged #0 to #29 fill the recent list.
        for (int i = 0; i < 30; i++) {
            CustomStatus status = new CustomStatus();
            status.setEmoji("#" + i);
            recent.add(status);
        }
        PreferenceUtil.setRecentCustomStatuses(app(), recent);

        AddCustomStatusActivity add = open(new Intent(home, AddCustomStatusActivity.class));
        tap(add, R.id.add_sticker);
        ViewGroup emojis = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        assertTrue(emojis.getChildAt(1).performClick());
        List<CustomStatus> kept = PreferenceUtil.getRecentEmojis(app());
        assertEquals(30, kept.size());
        // The pick is appended at index 29 and #0 drops off the front, so #1 becomes first and the
        // size stays 30.
        assertEquals("💼", kept.get(29).getEmoji());
        assertEquals("#1", kept.get(0).getEmoji());
    }

    /** A status whose sticker can't be loaded is asked for again every 5 s until the screen closes. */
    @Test
    public void stickerRetriesEndWithTheScreen() throws Exception {
        AntHomeActivity home = logInToHome(newUser("Ola"));
        CustomStatus status = new CustomStatus();
        status.setName("Away");
        // A unique missing key makes every sticker load fail, which keeps the retries going.
        status.setStickerOriginKey("missing-" + unique());
        AtomicInteger loads = new AtomicInteger();
        // Counts subscriptions whose subscriber class name starts with the activity's, which takes
        // in its inner and anonymous classes and leaves out other Rx streams.
        RxJavaPlugins.setOnFlowableSubscribe((flowable, subscriber) -> {
            if (subscriber.getClass().getName().startsWith(AddCustomStatusActivity.class.getName())) loads.incrementAndGet();
            return subscriber;
        });
        try {
            AddCustomStatusActivity edit = open(editIntent(home, status));
            // Each poll advances five seconds of looper time; two loads mean the first try plus
            // one retry.
            await("a retry", () -> {
                ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
                return loads.get() >= 2;
            });
            edit.finish();
            // finish alone does not run onDestroy under Robolectric; this call does, and the
            // retries must stop there.
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(edit);
            int closed = loads.get();
            // Three more five-second windows, each with a short real sleep for background work,
            // must leave the count where it was at destroy.
            for (int i = 0; i < 3; i++) {
                ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(closed, loads.get());
        } finally {
            // The hook is global, so it is cleared even when the test fails.
            RxJavaPlugins.setOnFlowableSubscribe(null);
        }
    }

    private static Intent editIntent(AntHomeActivity home, CustomStatus status) {
        // operate_type 1 opens the screen in edit mode on the passed status.
        return new Intent(home, AddCustomStatusActivity.class).putExtra("operate_type", 1).putExtra("online_status", status);
    }

    private static List<CustomStatus> statuses(User user) {
        return MessagingServer.get().shortcutStatusesOf(user.number);
    }
}
