package com.beltadex.ant.chat;

import static com.beltadex.ant.home.HomeFlows.awaitTimed;
import static com.beltadex.ant.home.HomeFlows.conversation;
import static com.beltadex.ant.home.HomeFlows.conversationWith;
import static com.beltadex.ant.home.HomeFlows.settle;
import static com.beltadex.ant.home.HomeFlows.tapRow;
import static com.beltadex.ant.login.LoginFlows.app;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation screen as a user drives it for the conversation tests: open a
 * conversation from the chat list, read its bubbles, answer the permission prompts; what the
 * other user's devices got is read from the server stand-in.
 */
public final class ChatFlows {

    private ChatFlows() {
    }

    /** Taps the chat-list row of the user and waits for the conversation with them to show. */
    public static ConversationFragment openConversationWith(AntHomeActivity home, ConversationListFragment list, User user) {
        long thread = conversationWith(list, user).getThreadId();
        tapRow(list, user);
        awaitTimed(user.name + "'s conversation open", () -> conversation(home) != null
                && conversation(home).getThreadId() == thread && conversation(home).getView() != null
                && conversation(home).getView().isShown());
        settle();
        return conversation(home);
    }

    /** Lays the window out at the screen's size, as Android does before a user sees it. */
    public static void layOut(ConversationFragment chat) {
        layOut(chat.requireActivity());
    }

    public static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        android.util.DisplayMetrics screen = root.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    /** The message rows on screen, top to bottom. */
    public static List<View> rows(ConversationFragment chat) {
        layOut(chat);
        ViewGroup messages = chat.getBinding().messageList;
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (!AppStart.texts(messages.getChildAt(i)).isEmpty()) rows.add(messages.getChildAt(i));
        }
        rows.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
        return rows;
    }

    /** The message texts on screen, top to bottom (a bubble's first text). */
    public static List<String> shownMessages(ConversationFragment chat) {
        List<String> out = new ArrayList<>();
        for (View row : rows(chat)) out.add(AppStart.texts(row).get(0));
        return out;
    }

    /** The row whose first text is the text. */
    public static View rowShowing(ConversationFragment chat, String text) {
        for (View row : rows(chat)) {
            if (AppStart.texts(row).get(0).equals(text)) return row;
        }
        throw new AssertionError("no message \"" + text + "\" in " + shownMessages(chat));
    }

    /** A finger's tap on a view that reacts to touches. */
    public static void touch(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The user allows the permissions the screen asks for. */
    public static void answerPermissions(Activity screen, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("a permission request", request);
        assertTrue(List.of(request.requestedPermissions).containsAll(List.of(permissions)));
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    /** The update messages (control messages, type 15) the user's devices got from the account. */
    public static List<MessagingServer.Envelope> updatesFor(User user, User from) {
        List<MessagingServer.Envelope> out = new ArrayList<>();
        for (MessagingServer.Envelope envelope : MessagingServer.get().envelopesFor(user.number)) {
            if (envelope.getType() == 15 && envelope.getSource().equals(from.number)) out.add(envelope);
        }
        return out;
    }

    /** The first deletion (New_Delete_Msg) the user's other devices got from the account, or null. */
    public static MessagingServer.Envelope deletionFor(User user) {
        for (MessagingServer.Envelope envelope : updatesFor(user, user)) {
            if (envelope.getContent().contains("New_Delete_Msg")) return envelope;
        }
        return null;
    }

    /** The user signs in on the phone the account was registered from, beside this device (in a session of its own). */
    public static void signInPhone(User user) throws java.io.IOException {
        String sid = org.whispersystems.signalservice.internal.push.PushServiceSocket.sid;
        org.whispersystems.signalservice.internal.push.PushServiceSocket.sid = null;
        try {
            com.beltadex.ant.push.AccountManagerFactory.createAccountManager(app(), "", "").userEmailPasswordLogin(
                    new org.whispersystems.signalservice.internal.push.AccountAttributes("phone secret", 1, true, null,
                            user.name + "'s phone", null, common.app.core.util.PasswordEncoder.encode(com.beltadex.ant.home.HomeFlows.PASSWORD), "+86" + user.phone));
        } finally {
            org.whispersystems.signalservice.internal.push.PushServiceSocket.sid = sid;
        }
    }

    /** Types the text into the conversation's editor and taps send. */
    public static void sendFromEditor(ConversationFragment chat, String text) {
        chat.getBinding().editorView.getEditText().setText(text);
        settle();
        layOut(chat);
        touch(chat.getBinding().sender);
        settle();
    }

    /** A long press on the bubble of the message showing the text; returns the menu it opens. */
    public static android.widget.PopupMenu longPress(ConversationFragment chat, String text) {
        View bubble = find(rowShowing(chat, text), com.beltadex.ant.ui.chat.conversation_items.bubbles.BaseBubbleView.class);
        assertNotNull("a bubble for " + text, bubble);
        assertTrue(bubble.performLongClick());
        ShadowLooper.idleMainLooper();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("the message menu", menu);
        return menu;
    }

    /** Taps the menu's item with the title; the menu closes. */
    public static void pick(android.widget.PopupMenu menu, String title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            android.view.MenuItem item = menu.getMenu().getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                menu.dismiss(); // as Android closes a menu once an item is picked
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no \"" + title + "\" in the menu");
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The bodies of the messages the server took for the user. */
    public static List<String> bodiesReceivedBy(User user) {
        List<String> bodies = new ArrayList<>();
        for (MessagingServer.Message message : MessagingServer.get().messagesReceivedBy(user.number)) {
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(message.getContent()).getAsJsonObject();
            if (json.has("body") && !json.get("body").isJsonNull()) bodies.add(json.get("body").getAsString());
        }
        return bodies;
    }

    /** A finger's tap at the middle of the view as it shows on screen (views that read the screen position). */
    public static void tapOnScreen(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue("shown on screen", view.getGlobalVisibleRect(shown));
        int[] origin = new int[2];
        view.getLocationOnScreen(origin);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t + (action == MotionEvent.ACTION_UP ? 80 : 0), action, shown.centerX(), shown.centerY(), 0);
            event.offsetLocation(-origin[0], -origin[1]);
            view.dispatchTouchEvent(event);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The innermost clickable view in the tree that shows the text. */
    public static View clickableShowing(View root, String text) {
        if (root.getVisibility() != View.VISIBLE || !AppStart.texts(root).contains(text)) return null;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View inner = clickableShowing(group.getChildAt(i), text);
                if (inner != null) return inner;
            }
        }
        return root.isClickable() ? root : null;
    }
}
