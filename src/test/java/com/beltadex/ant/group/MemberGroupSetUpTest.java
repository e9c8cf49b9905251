/*
 * Checks the owner's member-settings screen for a group Alice has just created, reached through
 * details, then permissions, then member management. Each change is checked where it lands.
 * Sending off is checked on the server and in the local group store. The clear time is checked on
 * the server, on the screen and as a chat message. The remaining switches are checked by closing
 * the screen with its title-bar action and opening it again from the same permissions screen.
 */
package com.beltadex.ant.group;

import static com.beltadex.ant.group.GroupFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.push.PushFlows.awaitMessage;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.group.GroupDetailActivity;
import com.beltadex.ant.ui.group.GroupPermissionsActivity;
import com.beltadex.ant.ui.group.MemberGroupSetUpActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import lib.im.app.util.ExpireTimeFormatter;

/**
 * The owner opens member management from the group's permissions; turning off sending mutes
 * the group on the server, the clear time sets its disappearing-message timer (the group's chat
 * says so, and the screen shows it when opened again), and the other switches are kept for the
 * group when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberGroupSetUpTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void ownerSetsWhatMembersMayDo() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        MessagingServer.get().addFriends(alice.number, bob.number);
        MessagingServer.get().addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        Address group = createGroupInApp(home, "Climbers", bob, carol);
        GroupDetailActivity detail = groupDetails(group);
        // The details row with this id is the one that leads to the permissions screen.
        tap(detail, R.id.group_transfer_section);
        GroupPermissionsActivity permissions = next(GroupPermissionsActivity.class);

        tap(permissions, R.id.member_manager_row);
        MemberGroupSetUpActivity setUp = next(MemberGroupSetUpActivity.class);
        Switch send = setUp.findViewById(R.id.switch_send_msg);
        // Sending starts allowed; the tap on the row around the switch should turn it off.
        assertTrue(send.isChecked());
        tap(setUp, R.id.rl_switch_send_msg);
        awaitTimed("sending off", () -> !send.isChecked());
        assertTrue(onServer(group.serialize()).isBanned());
        // The local group row stores the ban as 1, so the app's copy has to agree with the
        // server's flag.
        assertTrue(DatabaseFactory.getGroupDatabase(app()).getGroup(group.serialize()).get().getBanned() == 1);

        tap(setUp, R.id.lin_clear_time);
        // The dialog item is picked by the same label the app formats for 30. Both the choice and
        // the later checks therefore use that value: the server timer must equal 30, the screen
        // must show the label, and the chat must get a message with it.
        pickInDialog(ExpireTimeFormatter.format(app(), 30));
        await("the timer on the server", () -> onServer(group.serialize()).getExpireTimer() == 30);
        awaitTimed("the timer shown", () -> shows(setUp, ExpireTimeFormatter.format(app(), 30)));
        awaitMessage(group.serialize(), ExpireTimeFormatter.format(app(), 30));

        assertTrue(((Switch) setUp.findViewById(R.id.switch_join_qr_code)).isChecked());
        // Join by QR code starts on; tapping its row flips it, and the title bar's right action
        // then saves and closes the screen.
        tap(setUp, R.id.rl_switch_join_qr_code);
        tap(setUp, R.id.tv_right_aciton);
        assertTrue(setUp.isFinishing());
        tap(permissions, R.id.member_manager_row);
        MemberGroupSetUpActivity again = next(MemberGroupSetUpActivity.class);
        // These checks are made on a freshly opened screen, so each value must come from stored
        // state. Join by QR is off and sending is off, as changed earlier. Adding members, never
        // touched, stays on.
        assertFalse(((Switch) again.findViewById(R.id.switch_join_qr_code)).isChecked());
        assertTrue(shows(again, ExpireTimeFormatter.format(app(), 30)));
        assertFalse(((Switch) again.findViewById(R.id.switch_send_msg)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_add_member)).isChecked());
    }
}
