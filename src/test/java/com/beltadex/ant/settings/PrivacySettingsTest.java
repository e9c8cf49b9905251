/*
 * Exercises the privacy screens reached from the security-settings hub against the test
 * MessagingServer. The screens covered are the ways to add a friend with the stranger-message
 * mode, the block list, last-online visibility with its allow list and member picker, and the
 * personal-status scope. Each test makes users, sets server state directly where it needs to,
 * opens the hub as one user and taps through the screens. It then waits with await until the
 * server or PreferenceUtil shows the change, because the screens do not save at once.
 */
package com.beltadex.ant.settings;

import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.home.HomeFlows.sendText;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.settings.SettingsFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.setting.settings.SecuritySettingsActivity;
import com.beltadex.ant.ui.setting.settings.friend_verify.FriendVerifyActivity;
import com.beltadex.ant.ui.setting.settings.friend_verify.StrangeMessageActivity;
import com.beltadex.ant.ui.setting.settings.privacy.BlockListActivity;
import com.beltadex.ant.ui.setting.settings.privacy.LastOnlineActivity;
import com.beltadex.ant.ui.setting.settings.privacy.MemberSelectionActivity;
import com.beltadex.ant.ui.setting.settings.privacy.PersonalStatusSetActivity;
import com.beltadex.ant.ui.setting.settings.privacy.RecentOnlineListActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.whispersystems.signalservice.internal.push.FriendAddSetting;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import base.app.core.ui.common.push.token.PushTokenStore;

/** The privacy screens the hub opens. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsTest {

    /**
     * Used both to set up state before the hub opens and to check afterwards what the screens
     * sent.
     */
    private final MessagingServer server = MessagingServer.get();

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /**
     * The ways to add the user load from the server; turning one off is saved there;
     * the stranger-message row sets what happens to messages from strangers.
     */
    @Test
    public void friendWaysAreSavedAndStrangerMessagesRejected() {
        User alice = newUser("Alice");
        SecuritySettingsActivity hub = hub(alice);

        tap(hub, R.id.add_way_row);
        FriendVerifyActivity ways = next(FriendVerifyActivity.class);
        Switch antId = ways.findViewById(R.id.switch_ant_id);
        // The switch only turns on once the server's settings have loaded, so waiting for it waits
        // for the load.
        await("the ways loaded", antId::isChecked);
        tap(ways, R.id.layout_ant_id);
        assertToast(R.string.friend_settings_saved_success);
        assertFalse(antId.isChecked());
        // The expected server value is built with FriendAddSetting itself, from 127 with the
        // ant-id way closed, so the test does not depend on how the ways are packed.
        FriendAddSetting expected = new FriendAddSetting(127);
        expected.closeAntId();
        assertEquals(expected.getSetting(), server.friendSettingOf(alice.number));

        tap(ways, R.id.layout_strange_message);
        StrangeMessageActivity strangers = next(StrangeMessageActivity.class);
        tap(strangers, R.id.reject_layout);
        assertTrue(((RadioButton) strangers.findViewById(R.id.reject_radio)).isChecked());
        assertEquals(2, PushTokenStore.getInstance().getMode(app()));
    }

    /**
     * The blocked users come from the server, and their messages don't reach the account;
     * unblocking one (confirmed) unblocks it there, and its messages arrive again.
     */
    @Test
    public void blockListUnblocks() {
        User bob = newUser("Bob");
        User carol = newUser("Carol");
        // Bob blocks Carol on the server before the hub opens, so the list loads with her in it
        // and her text does not reach Bob.
        server.block(bob.number, carol.number);
        SecuritySettingsActivity hub = hub(bob);
        sendText(carol, bob, "are you there?");
        assertTrue(server.messagesReceivedBy(bob.number).isEmpty());

        tap(hub, R.id.block_list_row);
        BlockListActivity blocked = next(BlockListActivity.class);
        ListView list = blocked.findViewById(R.id.black_list);
        await("the list loaded", () -> list.getAdapter().getCount() == 1);
        // A null convertView makes the adapter build a fresh row, the way a ListView would,
        // without laying the list out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Carol", ((TextView) row.findViewById(R.id.name)).getText().toString());

        tap(row.findViewById(R.id.unblock_button));
        // Unblocking asks for confirmation first; both the server change and the emptied list are
        // waited for, since they arrive separately.
        confirmDialog();
        await("unblocked on the server", () -> !server.hasBlocked(bob.number, carol.number));
        await("the list empty", () -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.empty_label).getVisibility());
        sendText(carol, bob, "hello again");
        // Two texts were sent, but only the one after unblocking is counted.
        assertEquals(1, server.messagesReceivedBy(bob.number).size());
    }

    /**
     * "hide from everyone" is switched on the server and kept, and the friends see Dave's
     * presence as he set it (the allow list only; never the deny list); the allow-list shows the
     * server's list, and "edit" picks its contacts in the member picker, the current ones ticked.
     */
    @Test
    public void lastOnlineHiddenFromEveryoneAndAllowListShown() {
        User dave = newUser("Dave");
        User erin = newUser("Erin");
        User fred = newUser("Fred");
        server.addFriends(dave.number, erin.number);
        server.addFriends(dave.number, fred.number);
        // The list is set on the server before Dave's hub opens, so the last-online screen loads
        // it from there.
        server.setLastOnlineListOf(dave.number, true, java.util.Collections.singletonList(erin.number));
        SecuritySettingsActivity hub = hub(dave);
        await("Fred sees Dave online", () -> server.onlineStatusSeenBy(fred.number, dave.number).getOnlineStatus() == 1);

        tap(hub, R.id.last_online_row);
        LastOnlineActivity lastOnline = next(LastOnlineActivity.class);
        await("the setting loaded", () -> PreferenceUtil.getSettingList(app()) != null && !ShadowDialog.getLatestDialog().isShowing());
        tap(lastOnline, R.id.shield_row);
        await("hidden on the server", () -> server.lastOnlineSettingOf(dave.number).isShieldEveryone());
        await("the switch on", () -> ((Switch) lastOnline.findViewById(R.id.shield_switch)).isChecked());
        assertTrue(PreferenceUtil.isShieldEveryone(app()));
        // With shielding on, Erin, who is on the allow list, still sees status 1, while Fred, who
        // is not, sees 0 and a last-seen time of 0.
        assertEquals(1, server.onlineStatusSeenBy(erin.number, dave.number).getOnlineStatus());
        assertEquals(0, server.onlineStatusSeenBy(fred.number, dave.number).getOnlineStatus());
        assertEquals(0, server.onlineStatusSeenBy(fred.number, dave.number).getLastSeen());
        // Setting the list again with the flag false puts Erin's view of Dave at 0; the next call
        // then sets it with the flag false and no numbers.
        server.setLastOnlineListOf(dave.number, false, java.util.Collections.singletonList(erin.number));
        assertEquals(0, server.onlineStatusSeenBy(erin.number, dave.number).getOnlineStatus());
        server.setLastOnlineListOf(dave.number, false, java.util.Collections.emptyList());

        tap(lastOnline, R.id.whitelist_row);
        RecentOnlineListActivity allowList = next(RecentOnlineListActivity.class);
        ListView list = allowList.findViewById(R.id.recent_online_list);
        await("the allow-list", () -> list.getAdapter().getCount() == 1);
        tap(allowList, R.id.recent_online_edit);
        // nextScreen hands back the intent the edit button started, without the screen being
        // started; the test checks its extras and then opens it itself.
        Intent picker = nextScreen();
        assertEquals(1, picker.getIntExtra("Type", 0));
        assertEquals(erin.number, picker.getStringExtra("EXTRA_EXCLUDE_USER"));

        // The picker lists the friends, Erin ticked already; Fred is added and the list saved.
        MemberSelectionActivity members = open(picker);
        RecyclerView rows = members.findViewById(R.id.recycle_view);
        await("the friends listed", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // Laid out at 1080 by 1920 pixels so both rows get view holders;
        // findViewHolderForAdapterPosition finds nothing for a row that is not bound.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            // Only Fred's row is tapped, since Erin's is expected to be ticked already.
            if (AppStart.texts(row).contains("Fred")) tap(row.findViewById(R.id.group_clickable_area));
        }
        tap(members, R.id.selection_done);
        await("the allow-list saved", () -> server.lastOnlineSettingOf(dave.number).getWhiteList().contains(fred.number));
    }

    /** The personal status is shown to contacts only, on the server and here. */
    @Test
    public void personalStatusForContactsOnly() {
        User erin = newUser("Erin");
        SecuritySettingsActivity hub = hub(erin);

        tap(hub, R.id.personal_status_row);
        PersonalStatusSetActivity status = next(PersonalStatusSetActivity.class);
        tap(status, R.id.contact_only_row);
        // Both the server's value and the kept preference are waited for; then only the
        // contacts-only icon shows.
        await("contacts only on the server", () -> server.personalStatusOf(erin.number) == 2);
        await("kept", () -> !PreferenceUtil.isPersonalStatusAll(app()));
        assertEquals(View.VISIBLE, status.findViewById(R.id.icon_contact_only).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.icon_all).getVisibility());
    }
}
