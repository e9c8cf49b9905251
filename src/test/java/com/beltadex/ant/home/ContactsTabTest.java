/*
 * Checks the contacts tab end to end. Three friends are added on the test server for a new user,
 * the user logs in, and the contacts tab is found by its label and pressed. The list's laid-out
 * rows are then read as their visible texts, in order: the header row, Bob under heading B, Brenda
 * with no heading of her own, and Carol under C. Pressing Brenda's row must open the chat with
 * her.
 */
package com.beltadex.ant.home;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ContactorsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The contacts tab lists the header rows (new friends, groups, tags), then the friends under
 * their letters; tapping a friend opens the chat with that friend.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void friendsListedByLetterUnderTheHeaderAndOpenTheChat() {
        MessagingServer server = MessagingServer.get();
        User alice  = newUser("Alice");
        User bob    = newUser("Bob");
        User brenda = newUser("Brenda");
        User carol  = newUser("Carol");
        server.addFriends(alice.number, bob.number);
        server.addFriends(alice.number, brenda.number);
        server.addFriends(alice.number, carol.number);
        AntHomeActivity home = logInToHome(alice);
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(carol.number));

        View contactsTab = findByText(home.findViewById(R.id.magic_indicator), text(R.string.contactor_list_contacts));
        assertNotNull("a contacts tab", contactsTab);
        press(contactsTab);
        RecyclerView list = contactsList(home);
        // Four rows are the header plus three friends. Rows only counts holders that are laid out,
        // so all four must also fit the 1080 by 1920 layout.
        awaitTimed("the friends listed", () -> rows(list).size() == 4);

        List<List<String>> rows = rows(list);
        List<String> header = rows.get(0);
        assertTrue(header.contains(text(R.string.contactor_list_new_friends)));
        assertTrue(header.contains(text(R.string.contactor_list_groups)));
        assertTrue(header.contains(text(R.string.contactor_list_tags)));
        assertEquals(List.of("B", "Bob"), rows.get(1));
        // Brenda shares Bob's letter, so no B is expected here. Rows drops texts of views that are
        // not VISIBLE.
        assertEquals(List.of("Brenda"), rows.get(2));
        assertEquals(List.of("C", "Carol"), rows.get(3));

        press(list.findViewHolderForAdapterPosition(2).itemView);
        awaitTimed("Brenda's chat open", () -> conversation(home) != null && conversation(home).getThreadId() > 0
                && conversation(home).getConversationState().recipient.getAddress().serialize().equals(brenda.number));
    }

    /**
     * Takes the first resumed ContactorsFragment, so a fragment that is kept but not resumed is
     * skipped. If none is resumed, the test fails.
     */
    private static RecyclerView contactsList(AntHomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContactorsFragment && fragment.isResumed()) {
                return fragment.getView().findViewById(R.id.contactors_list);
            }
        }
        throw new AssertionError("no contacts tab shown");
    }

    /** The texts each laid-out row shows (letter headings only where visible), top to bottom. */
    private static List<List<String>> rows(RecyclerView list) {
        // Measures and lays out at a fixed size so the RecyclerView creates holders. Positions
        // left unlaid return null and are skipped, so the result can be shorter than the item
        // count.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) rows.add(visibleTexts(holder.itemView));
        }
        return rows;
    }

    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE adds nothing, and neither do its children; this is how hidden
        // headings drop out. Empty texts are skipped too.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(visibleTexts(group.getChildAt(i)));
        } else if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        return texts;
    }

    /** A user's tap on a view without an id of its own (a tab, a row). */
    private static void press(View view) {
        // Each tap first moves the Robolectric clock 600 ms past the previous one. performClick
        // must return true, meaning a click listener ran, and idling the main looper runs what the
        // click posted.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The innermost clickable view showing the text. */
    private static View findByText(View view, String text) {
        // Prunes any subtree that is not visible or whose texts, as AppStart.texts gathers them,
        // lack the text.
        if (view.getVisibility() != View.VISIBLE || !AppStart.texts(view).contains(text)) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Reached when no child yields a clickable match. The view itself is returned only if it
        // is clickable, so a plain label gives null and its parent is tried.
        return view.isClickable() ? view : null;
    }
}
