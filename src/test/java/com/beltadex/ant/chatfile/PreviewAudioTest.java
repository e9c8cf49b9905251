/*
 * Each test has bob send an 8-byte audio/mpeg file, waits until it is downloaded, registers it
 * with the shadow player as a 5000 ms track, and launches the audio preview directly with its
 * record. The first test plays and pauses it, forwards it (checking the share screen's intent and
 * what it carries), and deletes it through a confirm dialog. The second test sets the relogin flag
 * only after the preview is open, so the refusal is checked at play time.
 */
package com.beltadex.ant.chatfile;

import static com.beltadex.ant.chatfile.MediaFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.beltadex.ant.R;
import com.beltadex.ant.contactshare.ContactShareUtils;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.chatfile.PreviewAudioActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.whispersystems.signalservice.internal.push.MessagingServer;

/**
 * An audio file another user sent, previewed: played and paused, forwarded, deleted; while
 * the account has to log in again it does not play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PreviewAudioTest {

    /**
     * Made fresh for each test; bob sends the song to alice, who previews it.
     */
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

    /** Bob's song, downloaded, in its preview (the screen the legacy audio list opens). */
    private PreviewAudioActivity openSong() {
        android.app.Activity home = logInToHome(alice);
        sendFile(bob, alice, new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, "audio/mpeg", "song.mp3");
        MediaDatabase.MediaRecord song = awaitDownloaded(bob, MediaDatabase.KIND_AUDIO, "song.mp3");
        // the host's media player plays the file as a five-second track
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), song.getAttachment().getDataUri()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The preview is launched with the media record itself, not through a chat screen.
        PreviewAudioActivity.launch(home, song);
        return next(PreviewAudioActivity.class);
    }

    @Test
    public void audioPlaysPausesIsForwardedAndDeleted() {
        PreviewAudioActivity preview = openSong();
        assertTrue(shows(preview, "song.mp3"));

        tap(preview, R.id.play_button);
        // The selected state of the play button marks playback as running.
        assertTrue(preview.findViewById(R.id.play_button).isSelected());
        awaitTimed("the progress moves", () -> preview.playProgress > 0);
        tap(preview, R.id.play_button);
        assertFalse(preview.findViewById(R.id.play_button).isSelected());

        tap(preview, R.id.forward);
        // The share screen is checked by its intent's class name, without starting that screen.
        Intent share = nextScreen();
        assertEquals("com.beltadex.ant.ui.share.ShareActivity", share.getComponent().getClassName());
        // The intent carries only an int code under "_handler_code", with -1 when it is absent;
        // ContactShareUtils resolves the code to the contents being forwarded.
        ContactShareUtils forward = ContactShareUtils.getByHandlerCode(share.getIntExtra("_handler_code", -1));
        // The forwarded message is the one that holds the song, matched by the attachment's mms
        // id.
        assertEquals(preview.mediaRecord.getAttachment().getMmsId(), forward.getContents().get(0).forwardMessages.get(0).getMessageId());

        tap(preview, R.id.delete);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Deletion only goes ahead after the confirm dialog's positive button is clicked.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        await("the preview closes", preview::isFinishing);
        // After the delete, bob's conversation has no audio records left.
        assertTrue(files(bob, MediaDatabase.KIND_AUDIO).isEmpty());
    }

    @Test
    public void audioDoesNotPlayWhileTheAccountMustLogInAgain() {
        PreviewAudioActivity preview = openSong();
        // The flag is set after the preview opens, so play must check it on each tap.
        PreferenceUtil.setReloginRequired(app(), true);
        tap(preview, R.id.play_button);
        assertToast(R.string.wating_net_config);
        // Without playback, the button stays unselected.
        assertFalse(preview.findViewById(R.id.play_button).isSelected());
    }
}
