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
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.WebRtcCallActivity;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.MessagingDatabase;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.service.WebRtcCallService;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.CallRecordFragment;
import com.beltadex.ant.ui.home.adapters.CallSelectFriendAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.main.core.database.MessageTypes;
import lib.im.app.database.CallRecordDao;

/**
 * J34, J36: the call log on the home screen's call tab (listed, missed only, deleted, a call
 * started from a record) and picking a friend to call. A call is a device job: the call service
 * is not run, and the call screen is the app's plain stand-in.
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

    /** J34: the call tab lists the calls, the Missed tab only the missed one; a record is deleted; tapping one calls that friend. */
    @Test
    public void callLogListsFiltersDeletesAndCalls() {
        User alice = newUser("Alice");
        User bob   = newUser("Bob");
        User carol = newUser("Carol");
        server.addFriends(alice.number, bob.number);
        server.addFriends(alice.number, carol.number);
        logInToHome(alice);
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(carol.number));
        // Calls that happened (the call service records them in the conversation): a voice call
        // from Bob that Alice missed, then a video call she made to Carol.
        recordCall(bob, MessageTypes.MISSED_CALL_TYPE, 60_000);
        recordCall(carol, MessageTypes.OUTGOING_CALL_TYPE | MessageTypes.VIDEO_CALL_BIT, 30_000);
        closeScreens();

        AntHomeActivity home = (AntHomeActivity) AppStart.launch();
        CallRecordFragment log = openCallTab(home);

        RecyclerView all = list(log, R.id.rv_list_first);
        awaitTimed("both calls listed", () -> names(all).size() == 2);
        assertEquals(List.of("Carol", "Bob"), names(all));
        tap(log.getView().findViewById(R.id.tab_second));
        RecyclerView missed = list(log, R.id.rv_list_second);
        assertEquals(View.VISIBLE, missed.getVisibility());
        assertEquals(View.GONE, all.getVisibility());
        assertEquals(List.of("Bob"), names(missed));
        tap(log.getView().findViewById(R.id.tab_first));
        assertEquals(View.VISIBLE, all.getVisibility());

        // Long press on Carol's record, confirm: it is gone from the log.
        assertTrue(rowOf(all, "Carol").performLongClick());
        ShadowLooper.idleMainLooper();
        confirmLatestDialog();
        awaitTimed("Carol's record deleted", () -> names(all).equals(List.of("Bob")));

        // Tapping Bob's record calls Bob: the microphone is asked for, then the call opens.
        press(rowOf(all, "Bob"));
        answerPermissions(home, Manifest.permission.RECORD_AUDIO);
        assertCallTo(bob, 0);
    }

    /**
     * J36: in the call friend picker (the app's friends, searched by name) the friend picked is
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

    /** A call record in the conversation with the user, as the call service writes it. */
    private void recordCall(User peer, long type, long ago) {
        Recipient recipient = Recipient.from(app(), Address.fromSerialized(peer.number), false);
        long threadId = DatabaseFactory.getThreadDatabase(app()).getThreadIdFor(recipient);
        new CallLog().record(threadId, peer.number, type, System.currentTimeMillis() - ago);
    }

    /** The app's message table, written through its own insert (which updates the thread too). */
    private static final class CallLog extends CallRecordDao {
        CallLog() {
            super(app(), appDatabase());
        }

        private static SQLiteOpenHelper appDatabase() {
            try {
                Field helper = MessagingDatabase.class.getDeclaredField("databaseHelper");
                helper.setAccessible(true);
                return (SQLiteOpenHelper) helper.get(DatabaseFactory.getCallRecordDao(app()));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        void record(long threadId, String address, long type, long date) {
            insert(newRow(threadId, address, type, null, date, date, java.util.UUID.randomUUID().toString(), 0, false));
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
