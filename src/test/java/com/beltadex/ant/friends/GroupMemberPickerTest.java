/*
 * Drives the new-group member picker against the in-process messaging server: three friends are
 * made on the server, the picker is launched from Alice's home screen, and one row is ticked from
 * the full list and another from a search result. The test then checks that the done button turns
 * on and that the intent it starts carries the picked numbers under the "contacts" extra. setUp
 * prepares the device before the test and tearDown closes the screens it opened.
 */
package com.beltadex.ant.friends;

import static com.beltadex.ant.friends.FriendsFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.friends.NewGroupMemberSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Members for a new group, picked from the friends by letter and by search; "done" hands
 * them to group creation. (The home menu and My groups open it: HomeCreateGroupTest, MyGroupsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberPickerTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void membersPickedByLetterAndSearchGoToGroupCreation() {
        MessagingServer server = MessagingServer.get();
        User alice = newUser("Alice");
        User bob = newUser("Bob");
        User carol = newUser("Carol");
        User chris = newUser("Chris");
        // Friendships exist only on the server at first; the wait below holds until the app's
        // recipient database has all three, so the picker loads a complete list.
        for (User friend : Arrays.asList(bob, carol, chris)) server.addFriends(alice.number, friend.number);
        com.beltadex.ant.ui.home.AntHomeActivity home = logInToHome(alice);
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).getFriends().size() == 3);

        // Launched directly with the home activity as context; next() then returns the picker
        // activity that this call started.
        NewGroupMemberSelectionActivity.launch(home, 0);
        NewGroupMemberSelectionActivity picker = next(NewGroupMemberSelectionActivity.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        awaitTimed("the friends listed", () -> rows(list).size() == 3);
        // Each row gives its visible texts with empty ones and the online label removed; a letter
        // heading appears only on the first row of each initial, so Carol carries "C" and Chris,
        // also under C, carries none.
        assertEquals(Arrays.asList(Arrays.asList("B", "Bob"), Arrays.asList("C", "Carol"), Arrays.asList("Chris")), names(list));
        assertFalse("nothing picked yet", picker.findViewById(R.id.btn_done).isEnabled());

        // Bob's is the first row; tapping its background toggles its checkbox, checked just below.
        press(rows(list).get(0).findViewById(R.id.item_bg));
        assertTrue(((CheckBox) rows(list).get(0).findViewById(R.id.cb_select)).isChecked());
        // The search filters the list asynchronously, hence the timed wait; Chris is then the only
        // row, so index 0 is his.
        picker.searchView.container.editText.setText("Chr");
        awaitTimed("only Chris found", () -> names(list).equals(Arrays.asList(Arrays.asList("Chris"))));
        press(rows(list).get(0).findViewById(R.id.item_bg));
        // Clearing the search must bring back all three rows while keeping both picks, which the
        // enabled done button confirms.
        picker.searchView.container.editText.setText("");
        awaitTimed("all friends again", () -> rows(list).size() == 3);
        assertTrue(picker.findViewById(R.id.btn_done).isEnabled());

        tap(picker, R.id.btn_done);
        Intent create = nextScreen();
        assertEquals("com.beltadex.ant.ui.group.CreateGroupActivity", create.getComponent().getClassName());
        // Bob and Chris, in that order, are the numbers handed on; Carol, never tapped, is absent.
        assertEquals(new ArrayList<>(Arrays.asList(bob.number, chris.number)), create.getStringArrayListExtra("contacts"));
    }

    /**
     * Collects each row's texts through AppStart.texts and drops empty strings and the
     * online-status label, so the result holds only headings and names whatever the friends'
     * online state.
     */
    private static List<List<String>> names(RecyclerView list) {
        List<List<String>> names = new ArrayList<>();
        for (View row : rows(list)) {
            List<String> texts = new ArrayList<>(AppStart.texts(row));
            texts.removeIf(text -> text.isEmpty() || text.equals(text(R.string.online_status_online)));
            names.add(texts);
        }
        return names;
    }
}
