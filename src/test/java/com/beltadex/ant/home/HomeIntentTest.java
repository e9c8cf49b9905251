package com.beltadex.ant.home;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.friends.NewFriendListActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.setting.settings.MessageSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * The home screen opens what an intent names. The app's message notification names the
 * conversation its unread messages are in; tapped with the app closed, it opens the home screen
 * on that conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class HomeIntentTest {

    private User alice, bob;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        MessagingServer.get().addFriends(alice.number, bob.number);
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** Bob's message raises a notification; its tap opens the home screen on the conversation with Bob. */
    @Test
    public void messageNotificationOpensTheConversation() throws Exception {
        AntHomeActivity first = logInToHome(alice);
        sendText(bob, alice, "hello from Bob");
        awaitRow(chatList(first), bob, "hello from Bob");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        awaitTimed("a message notification", () -> messageNotification(manager) != null);
        Notification notification = messageNotification(manager);
        assertNotNull("the notification opens the app", notification.contentIntent);
        long bobThread = conversationWith(chatList(first), bob).getThreadId();
        closeScreens();

        // The user taps the notification: Android starts the intent it holds.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the tap opens a screen", tapped);
        AntHomeActivity home = (AntHomeActivity) AppStart.follow(tapped);

        awaitTimed("Bob's conversation open", () -> conversation(home) != null
                && conversation(home).getThreadId() == bobThread && conversation(home).getView() != null
                && conversation(home).getView().isShown());
        ConversationFragment chat = conversation(home);
        assertEquals("Bob", chat.getBinding().titleBinding.titleText.getText().toString());
        awaitTimed("Bob's message shown", () -> shown(chat).contains("hello from Bob"));
    }

    /** With message notifications switched off, Bob's message raises no notification; the badge still counts it. */
    @Test
    public void messageNotificationsOffRaiseNone() {
        AntHomeActivity home = logInToHome(alice);
        tap(open(new Intent(home, MessageSettingActivity.class)), R.id.layout_switch1);
        sendText(bob, alice, "hello from Bob");
        awaitRow(chatList(home), bob, "hello from Bob");
        awaitTimed("the badge counts it", () -> app().getSharedPreferences("message_notifier", 0).getInt("badge_count", 0) == 1);
        assertNull(messageNotification((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)));
    }

    /** A friend request's notification opens the new friends through the home screen, and goes away. */
    @Test
    public void friendRequestNotificationOpensTheNewFriends() throws Exception {
        User carol = newUser("Carol");
        logInToHome(alice);
        MessagingServer.get().sendFriendRequestAs(carol.number, alice.number);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        awaitTimed("a friend request notification", () -> requestNotification(manager) != null);
        Notification notification = requestNotification(manager);
        closeScreens();

        // The tap starts the home screen, which opens the new friends.
        notification.contentIntent.send();
        assertEquals(NewFriendListActivity.class, AppStart.follow(shadowOf(app()).getNextStartedActivity()).getClass());
        assertNull("the notification is gone", requestNotification(manager));
    }

    /** The notification whose tap opens the new friends (home action 102), or null. */
    private static Notification requestNotification(NotificationManager manager) {
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notification.contentIntent != null
                    && shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("home_action", -1) == 102) {
                return notification;
            }
        }
        return null;
    }

    /** The notification of unread messages ("1 new message"), or null. */
    private static Notification messageNotification(NotificationManager manager) {
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null && text.toString().endsWith("new message")) return notification;
        }
        return null;
    }

    private static java.util.List<String> shown(ConversationFragment chat) {
        View root = chat.requireActivity().getWindow().getDecorView();
        android.util.DisplayMetrics screen = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
        return AppStart.texts(chat.getBinding().messageList);
    }
}
