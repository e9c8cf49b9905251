/*
 * Tests of the official account's page and of a friend's personal chat settings. The
 * official-account tests build the page intent with the helper at the bottom, tap its rows, and
 * poll the test server's dialog setting for Alice and the official address until the change lands,
 * then check the page's text. The personal-settings test reads the recipient database instead of
 * the server, since those settings stay on the device, and reopens the screen to prove they were
 * stored.
 */
package com.beltadex.ant.friends;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.Switch;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.RecipientDatabase;
import com.beltadex.ant.ui.friends.OffialAccountDetailActivity;
import com.beltadex.ant.ui.friends.PersonalChatSettingsActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.DialogSetting;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * The official account's page (mute for a while, do not disturb, go to the chat); a
 * chat's own notification settings, kept on this device.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    /**
     * Serialized address of the official account, used for the page intent, the server lookups and
     * the chat intent's address check.
     */
    private static final String OFFICIAL = "1";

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

    /** Muting for an hour and do-not-disturb reach the server and show; "go to chat" opens the chat. */
    @Test
    public void officialAccountMutedAndOpened() {
        logInToHome(alice);
        OffialAccountDetailActivity page = open(officialAccountPage(false));
        assertEquals(text(R.string.tips_unviertify_account), ((TextView) page.findViewById(R.id.header_status_text)).getText().toString());

        // Taken before the tap so the mute end can be bounded: with before = 1,000 the end must
        // lie between 3,601,000 and the current time plus 3,600,000.
        long before = System.currentTimeMillis();
        tap(page, R.id.rl_mute);
        pickInDialog("1 hour");
        // The server holds no setting for the pair until the first change, so null means not yet
        // written.
        await("muted on the server", () -> server.dialogSettingOf(alice.number, OFFICIAL) != null);
        DialogSetting setting = server.dialogSettingOf(alice.number, OFFICIAL);
        assertTrue("an hour from now", setting.getMute() >= before + 3600_000L && setting.getMute() <= System.currentTimeMillis() + 3600_000L);
        // State 1 is do-not-disturb on, state 0 off, as the later awaits use them.
        assertEquals("a mute turns do-not-disturb on", 1, setting.getState());
        // Saved to show that turning do-not-disturb off below leaves the mute's end untouched.
        long mutedUntil = setting.getMute();
        await("the mute shown", () -> ((TextView) page.findViewById(R.id.tv_mute_time)).getText().toString().startsWith("Muted until"));
        assertEquals(text(R.string.tips_disturb_open), ((TextView) page.findViewById(R.id.tv_disturb)).getText().toString());

        tap(page, R.id.rl_set_disturb);
        await("do not disturb off on the server", () -> server.dialogSettingOf(alice.number, OFFICIAL).getState() == 0);
        assertEquals("the mute's end kept", mutedUntil, server.dialogSettingOf(alice.number, OFFICIAL).getMute());

        // With is_to_chat true the action block is hidden and the go-to-chat button is used
        // instead.
        OffialAccountDetailActivity toChat = open(officialAccountPage(true));
        assertFalse(toChat.findViewById(R.id.ll_action).isShown());
        tap(toChat, R.id.btn_to_chat);
        Intent chat = nextScreen();
        assertEquals(AntHomeActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens through the home screen with the action code 101 and the account's
        // address.
        assertEquals(101, chat.getIntExtra("home_action", 0));
        assertEquals(OFFICIAL, ((Address) chat.getParcelableExtra("address")).serialize());
    }

    /** Do not disturb turned on for an official account that is not muted shows as on. */
    @Test
    public void officialAccountDoNotDisturbShown() {
        logInToHome(alice);
        OffialAccountDetailActivity page = open(officialAccountPage(false));
        tap(page, R.id.rl_set_disturb);
        // The null check comes first because the setting does not exist before this first tap.
        await("do not disturb on the server", () -> server.dialogSettingOf(alice.number, OFFICIAL) != null
                && server.dialogSettingOf(alice.number, OFFICIAL).getState() == 1);
        await("do not disturb shown", () -> text(R.string.tips_disturb_open).equals(((TextView) page.findViewById(R.id.tv_disturb)).getText().toString()));
    }

    /** Opening writes the defaults; custom notifications and the message sound are switched and kept. */
    @Test
    public void chatNotificationSettingsAreKept() {
        User bob = newUser("Bob");
        server.addFriends(alice.number, bob.number);
        logInToHome(alice);
        // The notification settings are stored per address in the recipient database, so this key
        // is used for every read below.
        Address address = Address.fromSerialized(bob.number);

        PersonalChatSettingsActivity settings = open(chatSettings(address));
        // Merely opening the screen must store the default message ringtone.
        await("the defaults written", () -> Constant.DEFAULT_MESSAGE_RINGTONE.equals(
                DatabaseFactory.getRecipientDatabase(app()).getNotificationSettings(address).messageRingtone));
        // The sound row stays disabled until custom notifications are switched on, which is why
        // rl_notification is tapped first.
        assertFalse("the sound row waits for custom notifications", settings.findViewById(R.id.rl_message_ringtone).isEnabled());

        tap(settings, R.id.rl_notification);
        await("custom notifications on", () -> ((Switch) settings.findViewById(R.id.sw_notification)).isChecked());
        tap(settings, R.id.rl_message_ringtone);
        // Switching the message sound off is stored as Uri.EMPTY, not as null.
        await("the message sound off", () -> Uri.EMPTY.equals(
                DatabaseFactory.getRecipientDatabase(app()).getNotificationSettings(address).messageRingtone));
        tap(settings, R.id.rl_call_vibrate);
        await("call vibration on", () -> RecipientDatabase.VibrateState.ENABLED
                == DatabaseFactory.getRecipientDatabase(app()).getNotificationSettings(address).callVibrate);
        // Finished before reopening so the second screen builds its switches from stored values.
        settings.finish();

        PersonalChatSettingsActivity reopened = open(chatSettings(address));
        assertTrue(((Switch) reopened.findViewById(R.id.sw_notification)).isChecked());
        assertFalse(((Switch) reopened.findViewById(R.id.sw_message_ringtone)).isChecked());
        // The call ringtone was never tapped, so its switch shows the default written on first
        // open.
        assertTrue(((Switch) reopened.findViewById(R.id.sw_call_ringtone)).isChecked());
        assertTrue(((Switch) reopened.findViewById(R.id.sw_call_vibrate)).isChecked());
    }

    /**
     * toChat picks between the page with its actions and the page with the go-to-chat button.
     */
    private static Intent officialAccountPage(boolean toChat) {
        return new Intent(app(), OffialAccountDetailActivity.class)
                .putExtra("recipient_address", Address.fromSerialized(OFFICIAL))
                .putExtra("is_to_chat", toChat);
    }

    private static Intent chatSettings(Address address) {
        return new Intent(app(), PersonalChatSettingsActivity.class).putExtra("recipient_address", address);
    }
}
