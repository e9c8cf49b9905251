package com.beltadex.ant.friends;

import static com.beltadex.ant.friends.FriendsFlows.*;
import static com.beltadex.ant.group.GroupFlows.groupPushesFor;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.awaitMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.friends.FriendDetailActivity;
import com.beltadex.ant.ui.friends.RemarksActivity;
import com.beltadex.ant.ui.friends.StickerLoadObserver;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import lib.im.app.util.ExpireTimeFormatter;

/**
 * A friend's details, opened from the chat's title; the remark, the block and the
 * end of the friendship, each kept by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailTest {

    private MessagingServer server;
    private User alice;
    private User bob;
    private AntHomeActivity home;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        server = MessagingServer.get();
        alice = newUser("Alice");
        bob = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        home = logInToHome(alice);
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(bob.number));
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /**
     * The details show the friend; a muted friend is unmuted with a tap, then muted until turned off; blocking asks
     * first and is kept; deleting ends the friendship and goes home.
     */
    @Test
    public void friendDetailsBlockAndDeleteTheFriend() {
        FriendDetailActivity detail = friendDetail(home, alice, bob);
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.remarks_name_content)).getText().toString());

        tap(detail, R.id.disappearing_messages);
        pickInDialog("1 hour");
        await("the timer on the server", () -> Integer.valueOf(3600).equals(server.expireTimeOf(alice.number, bob.number)));
        await("the timer shown", () -> "1 hour".equals(((TextView) detail.findViewById(R.id.expire_status)).getText().toString()));

        tap(detail, R.id.mute);
        pickInDialog("8 hours");
        await("muted on the server", () -> server.dialogSettingOf(alice.number, bob.number) != null
                && server.dialogSettingOf(alice.number, bob.number).getMute() > System.currentTimeMillis());
        await("the mute shown", () -> ((TextView) detail.findViewById(R.id.mute_status)).getText().toString().startsWith("Muted until"));
        tap(detail, R.id.mute);
        await("unmuted on the server", () -> server.dialogSettingOf(alice.number, bob.number).getMute() == 0);
        await("the unmute shown", () -> shows(detail, text(R.string.do_not_disturb_off)));
        tap(detail, R.id.mute);
        pickInDialog("Until I turn it off");
        await("muted for good on the server", () -> server.dialogSettingOf(alice.number, bob.number).getMute() == -1);
        await("the mute shown", () -> shows(detail, text(R.string.mute_status_forever)));

        tap(detail, R.id.add_to_blacklist);
        confirm();
        await("Bob blocked on the server", () -> server.hasBlocked(alice.number, bob.number));
        await("the block shown", () -> ((Switch) detail.findViewById(R.id.friend_block_switch)).isChecked());
        assertTrue(DatabaseFactory.getRecipientDatabase(app()).isBlocked(bob.number));

        tap(detail, R.id.delete_friend);
        confirm();
        await("the friendship ended on the server", () -> !server.areFriends(alice.number, bob.number));
        next(AntHomeActivity.class);
        assertFalse(DatabaseFactory.getRecipientDatabase(app()).isFriend(bob.number));
        assertTrue(detail.isFinishing());
    }

    /**
     * The clear time set in a friend's details reaches the friend and is kept here; the friend's own
     * change shows here too; each comes with its notice in the chat.
     */
    @Test
    public void clearTimeReachesTheFriendAndIsKept() {
        FriendDetailActivity detail = friendDetail(home, alice, bob);
        tap(detail, R.id.disappearing_messages);
        pickInDialog(ExpireTimeFormatter.format(app(), 10));
        awaitMessage(bob.number, text(R.string.set_burn_notice, "Alice", ExpireTimeFormatter.format(app(), 10)));
        assertTrue("Bob told", groupPushesFor(bob, bob.number).contains(40));
        detail.finish();
        assertTrue(shows(friendDetail(home, alice, bob), ExpireTimeFormatter.format(app(), 10)));

        server.setExpireTimeAs(bob.number, alice.number, 3600);
        awaitMessage(bob.number, text(R.string.set_burn_notice, "Bob", "1 hour"));
        assertTrue(shows(friendDetail(home, alice, bob), "1 hour"));
    }

    /** The friend's status sticker that can't be loaded is asked for again every 5 s until the details close. */
    @Test
    public void stickerRetriesEndWithTheDetails() throws Exception {
        assertStickerRetriesEndWithScreen(bob, StickerLoadObserver.class, () -> friendDetail(home, alice, bob));
    }

    /** The groups the friend shares with the user are counted in the details. */
    @Test
    public void commonGroupsAreCounted() {
        server.makeGroup("group-" + unique(), alice.number, bob.number);
        FriendDetailActivity detail = friendDetail(home, alice, bob);
        await("one group in common", () -> "1".equals(((TextView) detail.findViewById(R.id.common_group_count)).getText().toString()));
    }

    /** A remark is saved on the server and shown; an unchanged one can't be saved. */
    @Test
    public void remarkIsSetFromTheDetails() {
        FriendDetailActivity detail = friendDetail(home, alice, bob);
        tap(detail, R.id.remarks);
        RemarksActivity remarks = next(RemarksActivity.class);
        assertFalse("nothing to save yet", remarks.findViewById(R.id.tv_save).isEnabled());

        type(remarks, R.id.et_remarks, "Bobby");
        tap(remarks, R.id.tv_save);
        await("the remark on the server", () -> "Bobby".equals(server.remarkOf(alice.number, bob.number)));
        await("the remarks screen closed", remarks::isFinishing);
        detail.onResume();
        assertEquals("Bobby", ((TextView) detail.findViewById(R.id.remarks_name_content)).getText().toString());
        assertEquals(text(R.string.friend_remarks_user_name, "Bob"),
                ((TextView) detail.findViewById(R.id.profile_name)).getText().toString());
    }
}
