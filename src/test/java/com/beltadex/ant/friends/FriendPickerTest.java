/*
 * Tests of the single-friend picker opened from the call tab. Each test signs Alice in with
 * friends on the test server, waits for the friend list to sync, switches to the call tab by its
 * label, taps the call button and picks a friend from the rendered rows. The call is started from
 * the home activity, not the picker: the microphone request appears on home, the test grants it
 * and calls home's permission callback itself, then scans the services started for the call
 * service's intent. The second test rebuilds the picker through an activity controller so it can
 * be recreated as on a rotation.
 */
package com.beltadex.ant.friends;

import static com.beltadex.ant.friends.FriendsFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.service.WebRtcCallService;
import com.beltadex.ant.ui.friends.SelectSingleFriendActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.Arrays;

/** The single friend picker, opened from the call tab's call button; the friend picked is called. */
@RunWith(RobolectricTestRunner.class)
public class FriendPickerTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void friendPickedFromTheListIsCalled() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob = newUser("Bob");
        User carol = newUser("Carol");
        server.addFriends(alice.number, bob.number);
        server.addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        // Only Carol's friendship is awaited here; Bob's presence is proved later when two rows
        // are listed.
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(carol.number));

        // The call tab has no id of its own, so it is found as the innermost clickable view
        // showing its label.
        press(clickableWithText(home.findViewById(R.id.magic_indicator), text(R.string.conversation_list_call_log)));
        tap(home, R.id.bottom_call_btn);
        SelectSingleFriendActivity picker = next(SelectSingleFriendActivity.class);
        // The list lives in the picker's friend fragment's view, not the activity's own layout.
        RecyclerView friends = picker.friendAdapter.getView().findViewById(R.id.contactors_list);
        awaitTimed("both friends listed", () -> rows(friends).size() == 2);

        tap(picker, R.id.search_bar);
        // Tapping the search bar fills the picker field with the search panel.
        assertNotNull("the search panel open", picker.picker);
        picker.onBackPressed();
        // The first back press only closes the panel; the activity must still be alive for the
        // pick below.
        assertFalse("back closes the search panel first", picker.isFinishing());

        View bobRow = null;
        // Rows are matched by any text they show; if several contain "Bob", the last one wins.
        for (View row : rows(friends)) {
            if (AppStart.texts(row).contains("Bob")) bobRow = row;
        }
        assertNotNull("Bob listed", bobRow);
        press(bobRow);
        // The microphone is asked for on home, which shows the call is placed from the home
        // activity after the picker returns.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric answers no permission request by itself, so the grant is made in the shadow
        // app and the result delivered by hand.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();

        Intent call = null;
        Intent started;
        // Drains every service started so far and keeps the last one aimed at WebRtcCallService.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (WebRtcCallService.class.getName().equals(started.getComponent().getClassName())) call = started;
        }
        assertNotNull("the call service asked to call", call);
        assertEquals(bob.number, ((Address) call.getParcelableExtra("remote_address")).serialize());
    }

    /** Turned while open, the picker keeps the call tab's title and a friend picked is still called. */
    @Test
    public void pickerRecreatedByARotationKeepsItsTitleAndCallback() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        AntHomeActivity home = logInToHome(alice);
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(bob.number));

        press(clickableWithText(home.findViewById(R.id.magic_indicator), text(R.string.conversation_list_call_log)));
        tap(home, R.id.bottom_call_btn);
        // Built from the intent the call button started, instead of through next, so the test
        // holds the controller and can recreate the activity.
        ActivityController<SelectSingleFriendActivity> controller =
                Robolectric.buildActivity(SelectSingleFriendActivity.class, nextScreen()).setup();
        // Recreation stands in for a rotation; the title and the pick callback must survive it.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        SelectSingleFriendActivity picker = controller.get();
        ImmersiveTitleBar titleBar = picker.findViewById(R.id.titlebar);
        assertEquals(text(R.string.call_record_friend_select_title), titleBar.titleView.getText().toString());

        RecyclerView friends = picker.friendAdapter.getView().findViewById(R.id.contactors_list);
        awaitTimed("Bob listed", () -> rows(friends).size() == 1);
        press(rows(friends).get(0));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // A request on home after recreation shows the recreated picker still calls back into the
        // call flow.
        assertNotNull("the call asked for the microphone", request);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
    }
}
