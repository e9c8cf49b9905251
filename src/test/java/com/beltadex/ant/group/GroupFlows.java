package com.beltadex.ant.group;

import static com.beltadex.ant.login.LoginFlows.app;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.home.HomeFlows.User;

import android.app.Activity;
import android.app.Instrumentation;

import org.robolectric.shadows.ShadowInstrumentation;
import org.whispersystems.signalservice.internal.push.Group;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * Groups as their members use them: other members are played through the server stand-in's group
 * model; what the app keeps is read from its group table.
 */
public final class GroupFlows {

    /** The host invite links are shared under. */
    public static final String JOIN_LINK = "https://g.groups.example/g/join/";

    private GroupFlows() {
    }

    /** The group as the server has it (as any of its members sees it). */
    public static Group onServer(String groupId) {
        return MessagingServer.get().group(groupId);
    }

    /** The owner creates a group with these members on the owner's own client; returns its address. */
    public static String groupOf(User owner, String name, User... members) {
        String[] numbers = new String[members.length];
        for (int i = 0; i < members.length; i++) numbers[i] = members[i].number;
        return MessagingServer.get().createGroupAs(owner.number, name, numbers);
    }

    /** The types of the system pushes about the group that the user's devices were sent, oldest first. */
    public static java.util.List<Integer> groupPushesFor(User user, String groupId) {
        java.util.List<Integer> types = new java.util.ArrayList<>();
        for (MessagingServer.Envelope envelope : MessagingServer.get().envelopesFor(user.number)) {
            if (envelope.getType() != 11) continue;
            com.google.gson.JsonObject push = com.google.gson.JsonParser.parseString(envelope.getContent()).getAsJsonObject();
            com.google.gson.JsonObject change = com.google.gson.JsonParser.parseString(push.get("content").getAsString()).getAsJsonObject();
            com.google.gson.JsonElement group = change.has("groupId") ? change.get("groupId") : change.get("target");
            if (group != null && groupId.equals(group.getAsString())) types.add(push.get("type").getAsInt());
        }
        return types;
    }

    /** The group's invite link, as its members share it. */
    public static String inviteLink(String groupId) {
        return JOIN_LINK + onServer(groupId).getHash();
    }

    /** Whether the app keeps the user as a member of the group. */
    public static boolean appHasMember(String groupId, User user) {
        return DatabaseFactory.getGroupDatabase(app()).isMember(groupId, user.number);
    }

    /** The user leaves the app and comes back to the screen. */
    public static void comeBackTo(Activity screen) {
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        host.callActivityOnPause(screen);
        host.callActivityOnStop(screen);
        host.callActivityOnRestart(screen);
        host.callActivityOnStart(screen);
        host.callActivityOnResume(screen);
    }

    /**
     * The group-creation screen with the friends chosen for the group, as the friend picker opens
     * it, once the friends have synced.
     */
    public static com.beltadex.ant.ui.group.CreateGroupActivity createGroupScreen(
            com.beltadex.ant.ui.home.AntHomeActivity home, User... members) {
        java.util.ArrayList<String> numbers = new java.util.ArrayList<>();
        for (User member : members) {
            numbers.add(member.number);
            com.beltadex.ant.login.LoginFlows.await("friend " + member.name + " synced",
                    () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(member.number));
        }
        com.beltadex.ant.ui.group.NewCreateGroupActivity.launch(home, 0, numbers);
        return com.beltadex.ant.login.LoginFlows.next(com.beltadex.ant.ui.group.CreateGroupActivity.class);
    }

    /** The user creates a group with these friends, named so, through the group-creation screen; its address. */
    public static com.beltadex.ant.database.Address createGroupInApp(com.beltadex.ant.ui.home.AntHomeActivity home,
                                                                     String name, User... members) {
        return createGroup(home, name, members).getParcelableExtra("address");
    }

    /** As createGroupInApp, and the new group's chat opens on the home screen, as the app opens it; the chat. */
    public static com.beltadex.ant.ui.chat.ConversationFragment openNewGroupChat(com.beltadex.ant.ui.home.AntHomeActivity home,
                                                                               String name, User... members) {
        android.content.Intent open = createGroup(home, name, members);
        com.beltadex.ant.database.Address group = open.getParcelableExtra("address");
        home.onNewIntent(open);
        com.beltadex.ant.home.HomeFlows.awaitTimed("the group's chat open", () -> com.beltadex.ant.home.HomeFlows.conversation(home) != null
                && group.equals(com.beltadex.ant.home.HomeFlows.conversation(home).getConversationState().recipient.getAddress()));
        com.beltadex.ant.home.HomeFlows.settle();
        return com.beltadex.ant.home.HomeFlows.conversation(home);
    }

    /** The group-creation screen filled in and confirmed; the intent that opens the new group's chat. */
    private static android.content.Intent createGroup(com.beltadex.ant.ui.home.AntHomeActivity home, String name, User... members) {
        com.beltadex.ant.ui.group.CreateGroupActivity create = createGroupScreen(home, members);
        com.beltadex.ant.home.HomeFlows.awaitTimed("the members listed", () ->
                ((android.widget.ListView) create.findViewById(com.beltadex.ant.R.id.member_list_view)).getCount() == members.length);
        com.beltadex.ant.login.LoginFlows.type(create, com.beltadex.ant.R.id.name_edittext, name);
        com.beltadex.ant.login.LoginFlows.tap(create, com.beltadex.ant.R.id.confirm_button);
        return com.beltadex.ant.login.LoginFlows.nextScreen();
    }

    /** The group's details screen, as the group chat's title opens it. */
    public static com.beltadex.ant.ui.group.GroupDetailActivity groupDetails(com.beltadex.ant.database.Address group) {
        long threadId = DatabaseFactory.getThreadDatabase(app()).getThreadIdFor(
                com.beltadex.ant.recipients.Recipient.from(app(), group, false));
        android.content.Intent intent = new android.content.Intent(app(), com.beltadex.ant.ui.group.GroupDetailActivity.class)
                .putExtra("recipient_address", group)
                .putExtra("thread_id", threadId);
        com.beltadex.ant.ui.group.GroupDetailActivity detail = com.beltadex.ant.login.LoginFlows.open(intent);
        com.beltadex.ant.home.HomeFlows.settle();
        return detail;
    }

    /** Taps the dialog's button (DialogInterface.BUTTON_POSITIVE…). */
    public static void pressDialogButton(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** A user's tap on a view without an id of its own (a row built in code). */
    public static void press(android.view.View view) {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(600));
        org.junit.Assert.assertTrue(view.performClick());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The clickable view (the view or one of its children) that shows the text, or null. */
    public static android.view.View findByText(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE || !com.beltadex.ant.AppStart.texts(view).contains(text)) return null;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return view.isClickable() ? view : null;
    }
}
