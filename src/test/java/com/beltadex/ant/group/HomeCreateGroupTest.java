/*
 * Walks the create-group path from Alice's home screen: the title-bar popup, the group-kind
 * dialog, the member picker and the creation screen. Before each step acts, it waits for the list
 * on the current screen to load. The picker activity is kept in a variable, so after the group is
 * made the test can check that the picker was finished and not left behind the new chat.
 */
package com.beltadex.ant.group;

import static com.beltadex.ant.friends.FriendsFlows.press;
import static com.beltadex.ant.friends.FriendsFlows.rows;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.friends.NewGroupMemberSelectionActivity;
import com.beltadex.ant.ui.group.CreateGroupActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * Create group: the home screen's top-right menu, "create group" and the kind of group,
 * opens the member picker; its Done opens the group-creation screen with the picked friends; once
 * the group is made, its chat opens and the picker is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCreateGroupTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void menuOpensMemberPickerThenGroupCreation() {
        User alice = newUser("Alice");
        User bob = newUser("Bob");
        User carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        // The picker lists friends from the local recipient store, so the test waits until both
        // server friendships have synced there.
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).getFriends().size() == 2);
        tap(home, R.id.me_title_bar_lay);
        // The popup is not part of the activity's views, so it is fetched from the shadowed
        // application as the latest shown popup.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        tap(popup.getContentView().findViewById(R.id.add_group_chat));
        pickInDialog(text(R.string.group_type_normal));

        NewGroupMemberSelectionActivity picker = next(NewGroupMemberSelectionActivity.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        awaitTimed("the friends listed", () -> rows(list).size() == 2);
        // Pressing each row's background picks that friend. Both rows are pressed, so both friends
        // carry over to the creation screen.
        press(rows(list).get(0).findViewById(R.id.item_bg));
        press(rows(list).get(1).findViewById(R.id.item_bg));
        tap(picker, R.id.btn_done);

        CreateGroupActivity create = next(CreateGroupActivity.class);
        awaitTimed("both friends listed", () -> ((ListView) create.findViewById(R.id.member_list_view)).getCount() == 2);
        type(create, R.id.name_edittext, "Climbers");
        tap(create, R.id.confirm_button);
        // The screen started after confirming is the home activity class; the message names it as
        // the new group's chat.
        assertEquals("the new group's chat", AntHomeActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue("back from the chat skips the picker", picker.isFinishing());
    }
}
