/*
 * Exercises the home search with three users: only Bobby is Alice's friend, and Carol, a stranger,
 * has sent Alice a message. Each search waits a second, opens the search container, types into the
 * EditText of its last child and waits for its ListView to fill. Results are read as their items'
 * string forms and opened with an item click. The test checks a friend result, a stranger's chat
 * shown by number, the close button, and a message result, each opening the right chat.
 */
package com.beltadex.ant.home;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The home search finds friends, chats with people who are not friends, and messages by their
 * text; a message result opens its conversation, a friend opens the chat with them.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void findsFriendsChatsAndMessagesAndOpensThem() {
        User alice = newUser("Alice");
        User bob = newUser("Bobby");
        User carol = newUser("Carol Bobson");
        MessagingServer.get().addFriends(alice.number, bob.number);
        AntHomeActivity home = logInToHome(alice);
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(bob.number));
        sendText(carol, alice, "lunch at noon?");
        awaitRow(chatList(home), carol, "lunch at noon?");

        // Carol Bobson also matches "bob" but is not expected here. She is not a friend, and her
        // chat is listed by number, as the next search shows.
        ListView results = search(home, "bob");
        assertEquals(List.of("Bobby"), texts(results));
        tapResult(results, 0);
        awaitTimed("Bobby's chat open", () -> conversation(home) != null
                && conversation(home).getConversationState().recipient.getAddress().serialize().equals(bob.number));
        assertEquals(View.GONE, home.findViewById(R.id.search_container).getVisibility());

        home.onBackPressed();
        assertEquals("a chat with a stranger, by the name it shows", List.of(carol.number),
                texts(search(home, carol.number)));
        ViewGroup container = home.findViewById(R.id.search_container);
        // Find is depth-first, so this presses the first Button in the container's tree, which is
        // expected to close the search.
        find(container, android.widget.Button.class).performClick();
        assertEquals(View.GONE, container.getVisibility());
        ListView messages = search(home, "noon");
        // A message result reads as the sender's shown name, a colon and the message text.
        assertEquals(List.of(carol.number + ": lunch at noon?"), texts(messages));
        tapResult(messages, 0);
        awaitTimed("Carol's chat open", () -> conversation(home).getConversationState().recipient.getAddress().serialize()
                .equals(carol.number));
    }

    /** Opens the search (a second after the last one: taps closer together are ignored) and types the query. */
    private static ListView search(AntHomeActivity home, String query) {
        // The wait is in real time. An interrupt fails the test with an AssertionError instead of
        // searching early.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        tap(home, R.id.home_search);
        ViewGroup container = home.findViewById(R.id.search_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The panel holding the input and the results is taken to be the container's last child.
        View panel = container.getChildAt(container.getChildCount() - 1);
        EditText input = find(panel, EditText.class);
        input.setText(query);
        ListView list = find(panel, ListView.class);
        // A query with no results never fills the adapter and fails here by timeout.
        awaitTimed("results for " + query, () -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static void tapResult(ListView list, int position) {
        // No row view is passed, and the position doubles as the id. The click goes to the list's
        // item-click listener.
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.add(String.valueOf(list.getAdapter().getItem(i)));
        return texts;
    }

    /**
     * Pre-order, depth-first: the view itself is tested first, and the first match in child order
     * wins. Null means there is no match.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
