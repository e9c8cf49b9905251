/*
 * Tests friend requests from both sides against the in-process messaging server. Requests made on
 * the server show in the new-friends list opened from the contacts tab; accepting one from its
 * detail page or by a long press makes the pair friends on the server and in the app's recipient
 * database. Searching by number from the home menu's add-friend entry opens a profile from which a
 * request with a message is sent, and the target's friend setting on the server decides whether
 * the search finds them and whether the request is accepted. setUp gives each test a fresh device,
 * server handle and Alice; tearDown closes the screens.
 */
package com.beltadex.ant.friends;

import static com.beltadex.ant.friends.FriendsFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.friends.AddFriendActivity;
import com.beltadex.ant.ui.friends.NewFriendDetailActivity;
import com.beltadex.ant.ui.friends.NewFriendListActivity;
import com.beltadex.ant.ui.friends.UserDetailActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.Arrays;
import java.util.List;

/**
 * Friend requests, listed from the contacts tab's "new friends" row, opened and accepted;
 * A user found by number from the home menu's "add a friend", and asked to be a friend.
 */
@RunWith(RobolectricTestRunner.class)
public class NewFriendsTest {

    /**
     * Set anew in setUp for each test, after the device is prepared.
     */
    private MessagingServer server;
    private User alice;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        server = MessagingServer.get();
        alice = newUser("Alice");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** Two requests listed with their messages; one accepted from its page (both sides told), one from a long press. */
    @Test
    public void requestsAreListedOpenedAndAccepted() {
        User bob = newUser("Bob");
        User carol = newUser("Carol");
        server.requestFriend(bob.number, alice.number, "Hi, it's Bob");
        server.requestFriend(carol.number, alice.number, "Carol from work");
        AntHomeActivity home = logInToHome(alice);

        tap(contactsTab(home).findViewById(R.id.rl_new_friend));
        NewFriendListActivity requests = next(NewFriendListActivity.class);
        RecyclerView list = requests.findViewById(R.id.recycler_view);
        await("both requests listed", () -> rows(list).size() == 2);
        // Carol's request, made after Bob's, is listed above it; each row shows the asker's name
        // then their message.
        assertEquals(Arrays.asList(Arrays.asList("Carol", "Carol from work"), Arrays.asList("Bob", "Hi, it's Bob")), texts(list));

        // Index 1 is Bob's row because of that order.
        press(rows(list).get(1));
        NewFriendDetailActivity bobsRequest = next(NewFriendDetailActivity.class);
        assertTrue(shows(bobsRequest, "Hi, it's Bob"));
        tap(bobsRequest, R.id.new_friend_accept);
        await("Bob a friend on the server", () -> server.areFriends(alice.number, bob.number));
        await("Bob's request gone from the list", () -> texts(list).equals(Arrays.asList(Arrays.asList("Carol", "Carol from work"))));
        // Bob's devices must hear of the acceptance: among the envelopes the server holds for Bob,
        // one must have type 11 and content carrying both "type":20 and Alice's number.
        assertTrue("Bob's devices told (push 20)", server.envelopesFor(bob.number).stream().anyMatch(envelope ->
                envelope.getType() == 11 && envelope.getContent().contains("\"type\":20") && envelope.getContent().contains(alice.number)));
        await("Bob a friend in the app", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(bob.number));
        // After the acceptance the list is fetched again behind a dialog; settling and waiting for
        // that dialog to close makes the long press below land on the refreshed list.
        settle();
        awaitTimed("the list fetched again", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // Carol's request is now the only row; performLongClick returns true only if a listener
        // handled it, and confirm() then answers the confirmation that follows.
        assertTrue(rows(list).get(0).performLongClick());
        confirm();
        await("Carol a friend on the server", () -> server.areFriends(alice.number, carol.number));
        // Emptying the list must also bring up the empty layout.
        await("no requests left", () -> rows(list).isEmpty() && requests.findViewById(R.id.empty_layout).isShown());
        // The app's own record of Carol's request must be cleared too, not just the server's.
        assertTrue(!DatabaseFactory.getRecipientDatabase(app()).isAddFriendRequest(
                com.beltadex.ant.database.Address.fromSerialized(carol.number)));
    }

    /** "add a friend" finds the user by number; the request goes to them with its message. */
    @Test
    public void addFriendFindsTheUserAndSendsTheRequest() {
        User bob = newUser("Bob");
        AntHomeActivity home = logInToHome(alice);
        tap(home, R.id.me_title_bar_lay);
        // The title bar opens a popup menu; Robolectric's shadow of the application keeps the
        // latest popup window, through which the add-friend entry is reached.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        tap(popup.getContentView().findViewById(R.id.add_friend));
        AddFriendActivity addFriend = next(AddFriendActivity.class);

        // unique() keeps this number from matching any registered user, so the search reports not
        // found and stays on this screen.
        type(addFriend, R.id.add_friend_search, "nobody-" + unique());
        tap(addFriend, R.id.add_friend_search_button);
        assertToast(R.string.user_not_found);

        type(addFriend, R.id.add_friend_search, bob.number);
        tap(addFriend, R.id.add_friend_search_button);
        UserDetailActivity profile = next(UserDetailActivity.class);
        await("Bob's name shown", () -> shows(profile, "Bob"));
        type(profile, R.id.user_detail_message, "Hello Bob, it's Alice");
        tap(profile, R.id.user_detail_add);
        assertToast(R.string.friend_request_sent);
        // The argument orders differ as the calls stand: hasFriendRequest takes Bob then Alice,
        // friendRequestMessages Alice then Bob.
        assertTrue(server.hasFriendRequest(bob.number, alice.number));
        assertEquals(Arrays.asList("Hello Bob, it's Alice"), server.friendRequestMessages(alice.number, bob.number));
    }

    /**
     * The ways to add the user, as the other account sees them: a user who closed the Ant ID way isn't found by number; one
     * who closed every way can't be asked to be a friend.
     */
    @Test
    public void closedWaysHideTheUserAndRefuseTheRequest() {
        User bob = newUser("Bob");
        // The setting starts from 127 and closeAntId turns off the by-number way; the server
        // stores whatever getSetting then returns as Bob's setting.
        org.whispersystems.signalservice.internal.push.FriendAddSetting ways = new org.whispersystems.signalservice.internal.push.FriendAddSetting(127);
        ways.closeAntId();
        server.setFriendSettingOf(bob.number, ways.getSetting());
        AntHomeActivity home = logInToHome(alice);
        // Opened straight by intent rather than through the home menu, which the previous test
        // covers.
        AddFriendActivity addFriend = open(new android.content.Intent(home, AddFriendActivity.class));

        type(addFriend, R.id.add_friend_search, bob.number);
        tap(addFriend, R.id.add_friend_search_button);
        assertToast(R.string.user_not_found);

        // Putting 127 back lets the same search, still holding Bob's number, find him and open his
        // profile.
        server.setFriendSettingOf(bob.number, 127);
        tap(addFriend, R.id.add_friend_search_button);
        UserDetailActivity profile = next(UserDetailActivity.class);
        // The setting drops to 0 only after the profile is open, so the refusal comes from the
        // server at request time, not from the search; the screen shows a generic error and no
        // request is stored.
        server.setFriendSettingOf(bob.number, 0);
        tap(profile, R.id.user_detail_add);
        assertToast(R.string.operation_error_try_later);
        assertTrue(!server.hasFriendRequest(bob.number, alice.number));
    }

    /**
     * Each row's texts exactly as AppStart.texts gives them, row by row in display order, with
     * nothing filtered out.
     */
    private static List<List<String>> texts(RecyclerView list) {
        List<List<String>> texts = new java.util.ArrayList<>();
        for (View row : rows(list)) texts.add(AppStart.texts(row));
        return texts;
    }
}
