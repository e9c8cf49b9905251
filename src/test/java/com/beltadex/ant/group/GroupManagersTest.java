/*
 * Alice creates a group with two friends and opens its administrators list from the details
 * screen. Activities started for a result are opened by hand from the recorded intent, and their
 * results are handed back with receiveResult. Making Bob an administrator and then removing him
 * are each checked against MessagingServer's managers list, the visible rows and the app's group
 * table.
 */
package com.beltadex.ant.group;

import static com.beltadex.ant.group.GroupFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.group.GroupDetailActivity;
import com.beltadex.ant.ui.group.GroupManagerActivity;
import com.beltadex.ant.ui.group.SelectGroupManagersActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.List;

/**
 * The owner opens the group's administrators from its details, picks a member to make
 * administrator, then removes the administrator again; the server has each change for every
 * member, and the app keeps the administrators.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupManagersTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test method, so the test starts from setUpDevice's state.
        setUpDevice();
    }

    @After
    public void tearDown() {
        // Runs after the test even when it fails.
        closeScreens();
    }

    @Test
    public void ownerAddsAndRemovesAnAdministrator() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        // Both friendships are set before login, so the creation screen's friend-sync waits can
        // finish.
        AntHomeActivity home = logInToHome(alice);
        Address group = createGroupInApp(home, "Climbers", bob, carol);
        GroupDetailActivity detail = groupDetails(group);

        tap(detail, R.id.group_manager_section);
        GroupManagerActivity managers = next(GroupManagerActivity.class);
        RecyclerView list = managers.findViewById(R.id.recycler_view);
        // With no administrators yet, the list holds only the add row.
        awaitTimed("the add row", () -> list.getChildCount() == 1);

        press(list.getChildAt(0));
        // Robolectric records the activity the add row starts instead of launching it, so the test
        // opens the recorded intent itself and later feeds back the result.
        ShadowActivity.IntentForResult request = shadowOf(managers).getNextStartedActivityForResult();
        SelectGroupManagersActivity select = open(request.intent);
        RecyclerView candidates = select.findViewById(R.id.listview);
        awaitTimed("the members to pick from", () -> row(candidates, "Bob") != null);
        // Selection is made on the row's click_view, not on the row itself.
        press(row(candidates, "Bob").findViewById(R.id.click_view));
        tap(select, R.id.title_more);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The select screen's result intent goes back to the managers screen, which then sends the
        // change.
        shadowOf(managers).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        // The server's list must be exactly Bob, so an extra or missing administrator fails the
        // wait.
        await("Bob an administrator", () -> onServer(group.serialize()).getManagers().equals(List.of(bob.number)));
        awaitTimed("Bob listed", () -> row(list, "Bob") != null);
        assertTrue(DatabaseFactory.getGroupDatabase(app()).isManager(group.serialize(), bob.number));

        // Tapping click_area on an administrator's row removes that administrator.
        press(row(list, "Bob").findViewById(R.id.click_area));
        await("Bob no longer an administrator", () -> onServer(group.serialize()).getManagers().isEmpty());
        awaitTimed("Bob off the list", () -> row(list, "Bob") == null);
        // The group table keeps an empty list rather than dropping the managers field.
        assertEquals(List.of(), DatabaseFactory.getGroupDatabase(app()).getGroup(group.serialize()).get().getManagers());
    }

    /**
     * Only rows the RecyclerView has laid out are children, so a name scrolled off screen returns
     * null; the first row whose texts contain the name is returned.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        return null;
    }
}
