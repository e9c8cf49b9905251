package com.beltadex.ant.home;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.WebRtcCallActivity;
import com.beltadex.ant.chat.ChatFlows;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.service.WebRtcCallService;
import com.beltadex.ant.ui.chat.ConversationFragment;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.CallRecordFragment;
import com.beltadex.ant.ui.home.ConversationListFragment;
import com.beltadex.ant.ui.home.adapters.CallSelectFriendAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/**
 * The call log on the home screen's call tab (the calls the call service logged: listed,
 * missed only, deleted, a call started from a record) and picking a friend to call. The call
 * screen is the app's plain stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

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
     * The call service: Alice calls Carol from their conversation, by voice and then
     * by video, and Carol's devices are offered both calls; Bob calls Alice twice, which she can't
     * answer here. The call tab lists the calls, Bob's two merged into one missed entry; the Missed
     * tab shows only it; a long press deletes it (both calls); tapping a record calls that friend;
     * edit mode's select all and delete empty the log.
     */
    @Test
    public void callLogListsFiltersDeletesAndCalls() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        server.addFriends(alice.number, bob.number);
        server.addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ConversationListFragment chats = chatList(home);
        sendText(carol, alice, "hi Alice");
        awaitRow(chats, carol, "hi Alice");
        ConversationFragment chat = ChatFlows.openConversationWith(home, chats, carol);
        callFromTitle(chat, 0);
        awaitTimed("the voice call offered", () -> callsOfferedTo(carol).size() == 1);
        callFromTitle(chat, 1);
        awaitTimed("the video call offered", () -> callsOfferedTo(carol).size() == 2);
        assertEquals(List.of(0, 1), callsOfferedTo(carol));
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // past the two call screens (ConversationCallAndScreenshotTest follows one)
        }
        callAs(bob, alice, 0);
        callAs(bob, alice, 0);
        awaitTimed("Bob's calls logged", () -> callRecordCount() == 4);
        closeScreens();

        home = (AntHomeActivity) AppStart.launch();
        CallRecordFragment log = openCallTab(home);

        RecyclerView all = list(log, R.id.rv_list_first);
        String voice = text(R.string.call_record_voice_call);
        String video = text(R.string.call_record_video_call);
        awaitTimed("the calls listed", () -> entries(all).size() == 3);
        assertEquals(List.of("Bob " + voice, "Carol " + video, "Carol " + voice), entries(all));
        tap(log.getView().findViewById(R.id.tab_second));
        RecyclerView missed = list(log, R.id.rv_list_second);
        assertEquals(View.VISIBLE, missed.getVisibility());
        assertEquals(View.GONE, all.getVisibility());
        assertEquals(List.of("Bob " + voice), entries(missed));
        tap(log.getView().findViewById(R.id.tab_first));
        assertEquals(View.VISIBLE, all.getVisibility());

        // Long press on Bob's entry, confirm: both his calls are gone.
        assertTrue(rowOf(all, "Bob").performLongClick());
        ShadowLooper.idleMainLooper();
        confirmLatestDialog();
        awaitTimed("Bob's record deleted", () -> entries(all).equals(List.of("Carol " + video, "Carol " + voice)));
        assertEquals(2, callRecordCount());

        // Tapping Carol's record calls Carol: the call opens.
        press(rowOf(all, "Carol"));
        assertCallTo(carol, 0);

        // Edit, select all, the delete bar, confirm: the log is empty.
        tap(log.getView().findViewById(R.id.header_edit));
        tap(log.getView().findViewById(R.id.header_search));
        press(shadowOf(app()).getLatestPopupWindow().getContentView());
        confirmLatestDialog();
        awaitTimed("the log emptied", () -> entries(all).isEmpty());
        assertEquals(0, callRecordCount());
    }

    /**
     * In the call friend picker (the app's friends, searched by name) the friend picked is
     * called. Nothing in the app shows the picker yet, so it is set up over the home screen.
     */
    @Test
    public void pickedFriendIsCalled() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        server.addFriends(alice.number, bob.number);
        server.addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(carol.number));

        RecyclerView friends = new RecyclerView(home);
        friends.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(home));
        CallSelectFriendAdapter adapter = new CallSelectFriendAdapter(home, new View(home));
        friends.setAdapter(adapter);
        adapter.setDataList(DatabaseFactory.getRecipientDatabase(app()).getFriends());
        assertEquals("a header and both friends", 3, adapter.getItemCount());
        adapter.filterContacts("Bo");
        assertEquals("a header and Bob", 2, adapter.getItemCount());
        layOut(friends);
        View bobRow = null;
        for (int i = 1; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = friends.findViewHolderForAdapterPosition(i);
            if (AppStart.texts(holder.itemView).contains("Bob")) bobRow = ((CallSelectFriendAdapter.FriendViewHolder) holder).contentLayout;
        }
        assertNotNull("Bob listed", bobRow);

        tap(bobRow);
        answerPermissions(home, Manifest.permission.RECORD_AUDIO);
        assertCallTo(bob, 0);
    }

    // ---- Helpers

    /** Taps the conversation title's call button and picks a voice (0) or video (1) call. */
    private static void callFromTitle(ConversationFragment chat, int callType) {
        tap(chat.getBinding().titleBinding.videoButton);
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().getItem(callType));
        ShadowLooper.idleMainLooper();
    }

    /** The calls the server took for the user, as their call types (0 voice, 1 video). */
    private List<Integer> callsOfferedTo(User user) {
        List<Integer> calls = new ArrayList<>();
        for (MessagingServer.Message message : server.messagesReceivedBy(user.number)) {
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(message.getContent()).getAsJsonObject();
            if (json.has("callType")) calls.add(json.get("callType").getAsInt());
        }
        return calls;
    }

    /** The other user calls the account, as that user's client offers a call. */
    private void callAs(User from, User to, int callType) {
        sendAs(from, to, message -> message.asCallOffer(callType));
    }

    /** The call records stored on the device. */
    private static int callRecordCount() {
        try (android.database.Cursor cursor = DatabaseFactory.getCallRecordDao(app()).getCallRecordCursor()) {
            return cursor.getCount();
        }
    }

    private static CallRecordFragment openCallTab(AntHomeActivity home) {
        ViewGroup indicator = home.findViewById(R.id.magic_indicator);
        View callTab = findByText(indicator, text(R.string.conversation_list_call_log));
        assertNotNull("a call tab", callTab);
        press(callTab);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CallRecordFragment) {
                assertTrue("the call log is the page shown", fragment.isResumed() && fragment.getUserVisibleHint());
                return (CallRecordFragment) fragment;
            }
        }
        throw new AssertionError("no call log shown");
    }

    /** The innermost clickable view showing the text. */
    private static View findByText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !AppStart.texts(view).contains(text)) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return view.isClickable() ? view : null;
    }

    /** A user's tap on a view without an id of its own (a tab, a row). */
    private static void press(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(CallRecordFragment log, int id) {
        return log.getView().findViewById(id);
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The names the list's rows show, top to bottom. */
    private static List<String> names(RecyclerView list) {
        layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) names.add(AppStart.texts(holder.itemView).get(0));
        }
        return names;
    }

    /** The rows the list shows, top to bottom: the name and the call's type. */
    private static List<String> entries(RecyclerView list) {
        layOut(list);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) entries.add(AppStart.texts(holder.itemView).get(0) + " " + AppStart.texts(holder.itemView).get(1));
        }
        return entries;
    }

    private static View rowOf(RecyclerView list, String name) {
        layOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && AppStart.texts(holder.itemView).contains(name)) return holder.itemView;
        }
        throw new AssertionError("no row for " + name);
    }

    private static void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("a confirmation", dialog);
        assertTrue(dialog.isShowing());
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The user allows the permissions the screen asks for. */
    private static void answerPermissions(Activity screen, String... permissions) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("a permission request", request);
        assertEquals(List.of(permissions), List.of(request.requestedPermissions));
        shadowOf(app()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The call is placed (the call service is asked to call the user) and the call stand-in opens
     * for a voice (0) or video (1) call.
     */
    private static void assertCallTo(User peer, int callType) {
        Intent service = null;
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (WebRtcCallService.class.getName().equals(started.getComponent().getClassName())) {
                service = started;
            }
        }
        assertNotNull("the call service asked to call", service);
        assertEquals("CALL_OUTGOING", service.getAction());
        Address remote = service.getParcelableExtra("remote_address");
        assertEquals(peer.number, remote.serialize());
        assertEquals(callType, service.getIntExtra("EXTRA_IS_VIDEO_CALL", -1));

        Intent screen = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the call screen opened", screen);
        assertEquals(WebRtcCallActivity.class.getName(), screen.getComponent().getClassName());
        assertFalse(screen.getBooleanExtra("not_friend_hangup", false));
        WebRtcCallActivity call = open(screen);
        assertTrue(shows(call, text(callType == 1 ? R.string.call_record_video_call : R.string.call_record_voice_call)));
    }
}
