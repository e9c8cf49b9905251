package com.beltadex.ant.home;

import static com.beltadex.ant.login.LoginFlows.app;
import static com.beltadex.ant.login.LoginFlows.await;
import static com.beltadex.ant.login.LoginFlows.homeScreen;
import static com.beltadex.ant.login.LoginFlows.logIn;
import static com.beltadex.ant.login.LoginFlows.newPhone;
import static com.beltadex.ant.login.LoginFlows.passwordScreenForPhone;
import static com.beltadex.ant.login.LoginFlows.runStartedServices;
import static com.beltadex.ant.login.LoginFlows.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;
import com.beltadex.ant.util.PreferenceUtil;

import io.reactivex.plugins.RxJavaPlugins;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.internal.push.CustomStatus;
import org.whispersystems.signalservice.internal.push.MessagingServer;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.List;
import java.util.UUID;

import common.app.core.util.PasswordEncoder;

/**
 * The home screen as a user reaches and uses it: an account logs in through the login screens and
 * lands on the home screen; other users are played through the server stand-in; the chat list is
 * used through its own gestures (tap a row, swipe it open and tap a menu item, pick in the dialog).
 */
public final class HomeFlows {

    public static final String PASSWORD = "secret123";

    private HomeFlows() {
    }

    /** An account on the server, as its owner set it up on another device. */
    public static final class User {
        public final String phone;
        public final String number;
        public final String name;

        User(String phone, String number, String name) {
            this.phone  = phone;
            this.number = number;
            this.name   = name;
        }
    }

    /** Registers an account with a phone number, a password and a profile name. */
    public static User newUser(String name) {
        MessagingServer server = MessagingServer.get();
        String phone  = newPhone();
        String number = server.registerAccount(null, "+86" + phone, PasswordEncoder.encode(PASSWORD), name + "'s phone");
        server.setProfileName(number, name);
        return new User(phone, number, name);
    }

    /**
     * From the app's start: the login home (the user grants the storage and phone permissions it
     * asks for), Log in, the phone number and password; an account with a profile name goes
     * straight on to the home screen.
     */
    public static AntHomeActivity logInToHome(User user) {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        logIn(passwordScreenForPhone("86", user.phone), PASSWORD);
        AntHomeActivity home = homeScreen();
        settle();
        return home;
    }

    /** The other user sends a text to the account, as that user's client does. */
    public static String sendText(User from, User to, String body) {
        return sendAs(from, to, message -> message.withBody(body));
    }

    /** The other user sends the account the message that fill completes, as that user's client does; returns its uuid. */
    public static String sendAs(User from, User to, java.util.function.UnaryOperator<SignalServiceDataMessage.Builder> fill) {
        long timestamp = System.currentTimeMillis();
        String uuid = UUID.randomUUID().toString();
        SignalServiceDataMessage message = fill.apply(SignalServiceDataMessage.newBuilder()
                .withTimestamp(timestamp).withMsgUUID(uuid)).build();
        try {
            MessagingServer.get().sendMessageAs(from.number, to.number, timestamp, JsonUtil.toJson(message));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return uuid;
    }

    /** Lets the app run a moment: services, the main looper and its clock, background threads. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            runStartedServices();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            pause();
        }
    }

    /** Waits for the condition while the app runs, the main looper's clock moving on too (for posted delays). */
    public static void awaitTimed(String what, java.util.function.BooleanSupplier condition) {
        await(what, () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /**
     * The friend's status sticker can't be loaded: the loads that the observer class takes, in the
     * screen that open returns, are asked for again every 5 s, and no more once that screen is closed.
     */
    public static void assertStickerRetriesEndWithScreen(User friend, Class<?> observer, Callable<Activity> open) throws Exception {
        CustomStatus status = new CustomStatus();
        status.setName("Away");
        status.setStickerOriginKey("missing-" + unique());
        PreferenceUtil.setCustomStatus(app(), friend.number, status);
        AtomicInteger loads = new AtomicInteger();
        RxJavaPlugins.setOnFlowableSubscribe((flowable, subscriber) -> {
            if (observer.isInstance(subscriber)) loads.incrementAndGet();
            return subscriber;
        });
        try {
            Activity screen = open.call();
            await("a retry", () -> {
                ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
                return loads.get() >= 2;
            });
            screen.finish();
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
            for (int i = 0; i < 3; i++) {
                ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            int closed = loads.get();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            assertEquals(closed, loads.get());
        } finally {
            RxJavaPlugins.setOnFlowableSubscribe(null);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // ---- The chat list

    public static ConversationListFragment chatList(AntHomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationListFragment) return (ConversationListFragment) fragment;
        }
        throw new AssertionError("no chat list on the home screen");
    }

    public static ConversationFragment conversation(AntHomeActivity home) {
        return (ConversationFragment) home.getSupportFragmentManager().findFragmentByTag("conversation");
    }

    /** The conversation with the user as the chat list holds it, or null. */
    public static ChatMessage conversationWith(ConversationListFragment list, User user) {
        for (ChatMessage conversation : list.getConversations()) {
            if (conversation.getRecipient().getAddress().serialize().equals(user.number)) return conversation;
        }
        return null;
    }

    public static int positionOf(ConversationListFragment list, User user) {
        return positionOf(list, user.number);
    }

    /** The position of the conversation with the address (a user's number, a group's address), or -1. */
    public static int positionOf(ConversationListFragment list, String address) {
        List<ChatMessage> conversations = list.getConversations();
        for (int i = 0; i < conversations.size(); i++) {
            if (conversations.get(i).getRecipient().getAddress().serialize().equals(address)) return i;
        }
        return -1;
    }

    /** The row the list shows for the conversation with the user (laid out on screen). */
    public static View row(ConversationListFragment list, User user) {
        return row(list, user.number);
    }

    public static View row(ConversationListFragment list, String address) {
        int position = positionOf(list, address);
        assertTrue("a conversation with " + address, position >= 0);
        RecyclerView recycler = list.recyclerView;
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " laid out", holder);
        return holder.itemView;
    }

    /** The texts the row for the user's conversation shows. */
    public static List<String> rowTexts(ConversationListFragment list, User user) {
        return AppStart.texts(row(list, user));
    }

    /** Waits until the list shows a row for the user whose texts include the text. */
    public static void awaitRow(ConversationListFragment list, User user, String text) {
        awaitTimed("a row for " + user.name + " showing \"" + text + "\"",
                () -> positionOf(list, user) >= 0 && rowTexts(list, user).contains(text));
    }

    /** Taps the row's content (the conversation item inside the swipe layout). */
    public static void tapRow(ConversationListFragment list, User user) {
        tapRow(list, user.number);
    }

    public static void tapRow(ConversationListFragment list, String address) {
        View row = row(list, address);
        View item = ((android.view.ViewGroup) row.findViewById(R.id.swipe_content)).getChildAt(0);
        assertTrue(item instanceof com.beltadex.ant.ConversationListItem);
        assertTrue(item.performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Swipes the row open to the given side (left: the pin menu; right: mark, mute, delete) and
     * taps the menu item at the index.
     */
    public static void tapSwipeMenu(ConversationListFragment list, User user, boolean rightMenu, int index) {
        int position = positionOf(list, user);
        if (rightMenu) {
            list.recyclerView.smoothOpenRightMenu(position);
        } else {
            list.recyclerView.smoothOpenLeftMenu(position);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View menu = row(list, user).findViewById(rightMenu ? R.id.swipe_right : R.id.swipe_left);
        assertNotNull("swipe menu", menu);
        View item = ((android.view.ViewGroup) menu).getChildAt(index);
        assertNotNull("swipe menu item " + index, item);
        assertTrue(item.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The label of the menu item at the index of the row's swipe menu (right or left). */
    public static String swipeMenuLabel(ConversationListFragment list, User user, boolean rightMenu, int index) {
        View menu = row(list, user).findViewById(rightMenu ? R.id.swipe_right : R.id.swipe_left);
        return String.join(" ", AppStart.texts(((android.view.ViewGroup) menu).getChildAt(index)));
    }

    /** Picks the item with the label in the list dialog shown last. */
    public static void pickInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        ListView items = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(String.valueOf(adapter.getItem(i)))) {
                items.performItemClick(adapter.getView(i, null, items), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no \"" + label + "\" in the dialog");
    }

    // ---- The top-right menu's scan

    /**
     * The scan from the home screen's top-right menu (the camera allowed), reading a picture of a
     * QR code that holds the text; returns the scan screen.
     */
    public static com.beltadex.ant.ui.setting.ScanActivity scan(AntHomeActivity home, String text) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        com.beltadex.ant.login.LoginFlows.tap(home, R.id.me_title_bar_lay);
        com.beltadex.ant.login.LoginFlows.tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.scan));
        com.beltadex.ant.ui.setting.ScanActivity scan = com.beltadex.ant.login.LoginFlows.next(com.beltadex.ant.ui.setting.ScanActivity.class);
        com.beltadex.ant.login.LoginFlows.tap(scan, R.id.scan_album);
        android.content.Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(qrPicture(text)));
        return scan;
    }

    private static android.net.Uri qrPicture(String text) throws Exception {
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        java.io.File file = new java.io.File(app().getCacheDir(), "qr.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return android.net.Uri.fromFile(file);
    }
}
