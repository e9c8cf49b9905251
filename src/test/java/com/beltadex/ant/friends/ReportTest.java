/*
 * Tests reporting Bob, Alice's friend on the in-process server, from the report screen. One test
 * goes from the friend's details through reason, pictures and description to the thank-you screen
 * and checks the report the server stored; another sends five reports and expects the sixth
 * refused with a toast; a third checks the cap of four pictures. sendReport opens the screen by
 * intent for Bob and sends it with just a reason, pick answers the gallery intent with a clip of
 * files, and reportsBy filters the server's reports by reporter.
 */
package com.beltadex.ant.friends;

import static com.beltadex.ant.friends.FriendsFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.friends.FriendDetailActivity;
import com.beltadex.ant.ui.friends.ReportActivity;
import com.beltadex.ant.ui.friends.ReportSuccessfulActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.io.File;
import java.util.List;


/**
 * A report on a friend from their details: a reason from the server's list, a description
 * and pictures, uploaded encrypted and sent with the report; too many reports in a day are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Set fresh in setUp for each test; Bob is made Alice's friend on the server before any screen
     * opens.
     */
    private MessagingServer server;
    private User alice;
    private User bob;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        server = MessagingServer.get();
        alice = newUser("Alice");
        bob = newUser("Bob");
        server.addFriends(alice.number, bob.number);
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** Reason, description and two pictures reach the server; the thank-you page follows. */
    @Test
    public void reportWithReasonDescriptionAndPictures() throws Exception {
        AntHomeActivity home = logInToHome(alice);
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(bob.number));
        FriendDetailActivity detail = friendDetail(home, alice, bob);
        tap(detail, R.id.report);
        ReportActivity report = next(ReportActivity.class);
        // The send control, tv_report_reason, starts disabled until a reason is picked.
        assertFalse("nothing to send before a reason", report.findViewById(R.id.tv_report_reason).isEnabled());

        tap(report, R.id.report_reason_row);
        // The reason picked by name is expected later to arrive on the server as reason id 3.
        pickReason("Harassment");
        assertTrue(shows(report, "Harassment"));

        File first = photo(300, 200);
        File second = photo(200, 300);
        pick(report, first, second);
        // Two picked pictures plus the trailing add tile make three tiles, and the count label
        // reads 2.
        assertEquals("the pictures and the add tile", 3, rows(report.findViewById(R.id.rv_report_media)).size());
        assertTrue(shows(report, text(R.string.ReportActivity_media_d_3, "2")));
        type(report, R.id.et_report_description, "He keeps sending spam");

        tap(report, R.id.tv_report_reason);
        // Sending opens the thank-you screen and finishes the report screen.
        next(ReportSuccessfulActivity.class);
        assertTrue(report.isFinishing());
        List<MessagingServer.Report> reports = reportsBy(alice);
        assertEquals(1, reports.size());
        MessagingServer.Report sent = reports.get(0);
        assertEquals(bob.number, sent.target);
        assertEquals(3, sent.reasonId);
        assertEquals("He keeps sending spam", sent.description);
        assertEquals(2, sent.mediaIds.size());
        // Only a size comparison on the first picture: the stored bytes must outnumber the
        // original file's.
        assertTrue("uploaded encrypted and padded", server.attachmentData(sent.mediaIds.get(0)).length > first.length());
    }

    /** The report limit: once the day's reports are used up, the server refuses and the screen says so. */
    @Test
    public void tooManyReportsAreRefused() {
        logInToHome(alice);
        // Each of the five reports is awaited in turn, so the server's count goes 1, 2 up to 5;
        // the copy into sent exists because a lambda can capture only an effectively final
        // variable.
        for (int i = 1; i <= 5; i++) {
            sendReport("Spam");
            int sent = i;
            await("report " + sent + " sent", () -> reportsBy(alice).size() == sent);
            next(ReportSuccessfulActivity.class);
        }
        // The sixth is refused: the limit toast shows, the server still holds five, and the screen
        // stays open.
        ReportActivity sixth = sendReport("Spam");
        assertToast(R.string.toast_report_limit);
        assertEquals(5, reportsBy(alice).size());
        assertFalse(sixth.isFinishing());
    }

    /** A report on Bob with the reason and nothing else, sent from its screen. */
    private ReportActivity sendReport(String reason) {
        // The address extra carries Bob's number; only a reason is set, with no description or
        // pictures.
        ReportActivity report = open(new Intent(app(), ReportActivity.class).putExtra("address", bob.number));
        tap(report, R.id.report_reason_row);
        pickReason(reason);
        tap(report, R.id.tv_report_reason);
        return report;
    }

    /**
     * Keeps the server's reports whose reporter is the user's number, in the order the server
     * lists them.
     */
    private List<MessagingServer.Report> reportsBy(User user) {
        List<MessagingServer.Report> reports = new java.util.ArrayList<>();
        for (MessagingServer.Report report : server.reports()) {
            if (report.reporter.equals(user.number)) reports.add(report);
        }
        return reports;
    }

    /** The add tile opens the gallery; the pictures picked there load into the strip. */
    private static void pick(ReportActivity report, File... files) {
        RecyclerView strip = report.findViewById(R.id.rv_report_media);
        List<View> tiles = rows(strip);
        // Clearing earlier started activities makes nextScreen return the gallery intent this
        // press starts rather than an older one.
        shadowOf(app()).clearNextStartedActivities();
        // The add tile is expected last in the strip, so the press targets the last tile's add
        // button.
        press(tiles.get(tiles.size() - 1).findViewById(R.id.report_media_add_btn));
        Intent gallery = nextScreen();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Intent picked = new Intent();
        // The result packs every file as a clip item: the first through newRawUri with an empty
        // label, the rest appended in order.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(files[0])));
        for (int i = 1; i < files.length; i++) picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(files[i])));
        // Delivers the result to the report screen as though the gallery returned OK; settle then
        // lets the pictures load.
        shadowOf(report).receiveResult(gallery, Activity.RESULT_OK, picked);
        settle();
    }

    /** The picture cap: the gallery's pictures past the fourth are left out, and the add tile goes. */
    @Test
    public void atMostFourPicturesAreAdded() throws Exception {
        logInToHome(alice);
        ReportActivity report = open(new Intent(app(), ReportActivity.class).putExtra("address", bob.number));
        // Three pictures, then two more: five would pass the cap, so one is left out and mediaList
        // stays at four; with four pictures the add tile is gone, so the strip again has four
        // tiles, the same count as three pictures plus the tile.
        pick(report, photo(10, 10), photo(10, 10), photo(10, 10));
        RecyclerView strip = report.findViewById(R.id.rv_report_media);
        assertEquals("three pictures and the add tile", 4, rows(strip).size());
        pick(report, photo(10, 10), photo(10, 10));
        assertEquals(4, report.mediaList.size());
        assertTrue(shows(report, text(R.string.ReportActivity_media_d_3, "4")));
        assertEquals("four pictures, no add tile", 4, rows(strip).size());
    }
}
