/*
 * Each test starts from a 360×720 dp device with two befriended users on the in-process messaging
 * server, has bob send files to alice, and drives the chat-files screen through the shared
 * MediaFlows, HomeFlows and LoginFlows helpers. Files are always awaited as downloaded before any
 * screen that lists them is opened. The audio tests first register the downloaded file with
 * Robolectric's ShadowMediaPlayer as a 5000 ms track, so the player has a duration to play.
 */
package com.beltadex.ant.chatfile;

import static com.beltadex.ant.chatfile.MediaFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.chat.ChatFlows;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chatfile.ChatAttachsOverviewActivity;
import com.beltadex.ant.ui.chatfile.PreviewDocActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.ConversationListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.nio.charset.StandardCharsets;

/**
 * A chat's shared files, reached from a file's preview ("all files"): listed by kind, opened,
 * and deleted in edit mode; audio plays in the player above the pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ChatFilesTest {

    /**
     * Made fresh for each test in setUp; alice is the account that logs in, and bob sends every
     * file.
     */
    private User alice, bob;

    @Before
    public void setUp() throws Exception {
        // The device is prepared before any user is created, and the two users become friends on
        // the server before a test sends anything.
        setUpDevice();
        alice = newUser("Alice");
        bob   = newUser("Bob");
        MessagingServer.get().addFriends(alice.number, bob.number);
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void filesAreListedByKindOpenedAndDeleted() {
        AntHomeActivity home = logInToHome(alice);
        ConversationListFragment list = chatList(home);
        sendFile(bob, alice, "%PDF-1.4 plan".getBytes(StandardCharsets.UTF_8), "application/pdf", "plan.pdf");
        sendFile(bob, alice, "minutes".getBytes(StandardCharsets.UTF_8), "application/pdf", "minutes.pdf");
        // Both downloads are awaited before the chat is opened; only the minutes record is kept,
        // because its messageId picks the bubble to open.
        awaitDownloaded(bob, MediaDatabase.KIND_DOCUMENT, "plan.pdf");
        MediaDatabase.MediaRecord minutes = awaitDownloaded(bob, MediaDatabase.KIND_DOCUMENT, "minutes.pdf");
        // The chat list must show bob's row under his name before the row can be tapped.
        awaitRow(list, bob, bob.name);
        tapRow(list, bob);
        // Opening minutes.pdf from its bubble's menu gives the preview that carries the link to
        // the overview.
        openFileFromConversation(home, minutes.messageId);
        PreviewDocActivity preview = next(PreviewDocActivity.class);

        tap(preview, R.id.overview);
        ChatAttachsOverviewActivity files = next(ChatAttachsOverviewActivity.class);
        // The documents tab makes both PDFs rows of a page; fileRow then searches every
        // RecyclerView page of the pager.
        selectKind(files, R.id.documents);
        assertNotNull(fileRow(files, "plan.pdf"));
        assertNotNull(fileRow(files, "minutes.pdf"));

        // a tap opens the file's preview, without the link back to the overview
        tapFile(files, "plan.pdf");
        PreviewDocActivity opened = next(PreviewDocActivity.class);
        assertTrue(shows(opened, "plan.pdf"));
        // The link is hidden in a preview opened from the overview, unlike the one opened from the
        // conversation.
        assertFalse(opened.findViewById(R.id.overview).isShown());

        // edit mode: select one file and delete it
        awaitTimed("the manage button enabled", () -> files.findViewById(R.id.manage_button).isEnabled());
        tap(files, R.id.manage_button);
        // In edit mode the same tap selects the row instead of opening a preview.
        tapFile(files, "plan.pdf");
        TextView confirm = files.findViewById(R.id.confirm_button);
        // The confirm label is formatted with the selected count passed as a string, here "1" for
        // one file.
        assertEquals(files.getString(R.string.attach_confirm_no_de, "1"), confirm.getText().toString());
        tap(confirm);
        awaitTimed("plan.pdf deleted", () -> fileRow(files, "plan.pdf") == null);
        assertNotNull(fileRow(files, "minutes.pdf"));
        // The database agrees with the screen: bob's conversation keeps only one document.
        assertEquals(1, files(bob, MediaDatabase.KIND_DOCUMENT).size());
        assertNull(fileRow(files, "plan.pdf"));
    }

    /** The kinds of file read as one-line tabs across a 360 dp screen, without radio circles. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void kindTabsReadOnOneLine() {
        // NATIVE graphics mode measures text with real fonts, so the line count reflects how the
        // tabs actually wrap.
        AntHomeActivity home = logInToHome(alice);
        ChatAttachsOverviewActivity.launch(home, Address.fromSerialized(bob.number));
        ChatAttachsOverviewActivity files = next(ChatAttachsOverviewActivity.class);
        // The screen is laid out before the check, because a tab's text layout is read from its
        // measured state.
        ChatFlows.layOut(files);
        RadioGroup tabs = files.findViewById(R.id.attach_type_selector);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            // The message names the tab, so a failure shows which kind wrapped.
            assertEquals(tab.getText() + " on one line", 1, tab.getLayout().getLineCount());
            // A null button drawable means the radio circle is not drawn.
            assertNull(tab.getButtonDrawable());
        }
    }

    /** An audio file of the chat plays in the player above the pages. */
    @Test
    public void audioFilePlaysInThePlayer() {
        ChatAttachsOverviewActivity files = voiceFileInThePlayer();
        assertTrue(shows(files, "voice.m4a"));
        tap(files, R.id.btn_play_exception);
        // The selected state of the play button marks playback as running.
        assertTrue(files.findViewById(R.id.btn_play_exception).isSelected());
        SeekBar seekBar = files.findViewById(R.id.seek_bar_play);
        awaitTimed("the seek bar moves", () -> seekBar.getProgress() > 0);
        tap(files, R.id.btn_play_exception);
        assertFalse(files.findViewById(R.id.btn_play_exception).isSelected());
    }

    /** The player's seek bar dragged to 60%: playback goes on from there. */
    @Test
    public void audioPlaysOnFromWhereTheSeekBarIsDragged() {
        ChatAttachsOverviewActivity files = voiceFileInThePlayer();
        tap(files, R.id.btn_play_exception);
        SeekBar seekBar = files.findViewById(R.id.seek_bar_play);
        awaitTimed("the seek bar moves", () -> seekBar.getProgress() > 0);

        // A user's drag is replayed by calling the seek bar's own listener in order: start
        // tracking, move, stop tracking.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // The multiplication comes before the division, so a max of 100 gives 60; 3 / 5 on its own
        // would be 0.
        seekBar.setProgress(seekBar.getMax() * 3 / 5);
        drag.onStopTrackingTouch(seekBar);
        // The main looper is idled so the seek is applied before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(files.findViewById(R.id.btn_play_exception).isSelected());
        // The check is at least 60%, because playback may already have moved past the dragged
        // point.
        assertTrue("played on from " + seekBar.getProgress(), seekBar.getProgress() >= seekBar.getMax() * 3 / 5);
    }

    /** Bob's voice file, a five-second track to the host's player, tapped in the chat files' audio page. */
    private ChatAttachsOverviewActivity voiceFileInThePlayer() {
        AntHomeActivity home = logInToHome(alice);
        sendFile(bob, alice, new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, "audio/mp4", "voice.m4a");
        MediaDatabase.MediaRecord voice = awaitDownloaded(bob, MediaDatabase.KIND_AUDIO, "voice.m4a");
        // The track info is keyed by the attachment's data URI, the source the player is given,
        // with a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), voice.getAttachment().getDataUri()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The screen is launched straight from home with bob's address, skipping the path through
        // the preview.
        ChatAttachsOverviewActivity.launch(home, Address.fromSerialized(bob.number));
        ChatAttachsOverviewActivity files = next(ChatAttachsOverviewActivity.class);
        selectKind(files, R.id.audios);
        tapFile(files, "voice.m4a");
        return files;
    }
}
