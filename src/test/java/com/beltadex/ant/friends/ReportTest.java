package com.beltadex.ant.friends;

import static com.beltadex.ant.friends.FriendsFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import gallery.entity.MediaEntity;

/**
 * J55: a report on a friend from their details: a reason from the server's list, a description
 * and pictures, uploaded encrypted and sent with the report; too many reports in a day are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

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

    /** J55: reason, description and two pictures reach the server; the thank-you page follows. */
    @Test
    public void reportWithReasonDescriptionAndPictures() throws Exception {
        AntHomeActivity home = logInToHome(alice);
        await("the friend list synced", () -> DatabaseFactory.getRecipientDatabase(app()).isFriend(bob.number));
        FriendDetailActivity detail = friendDetail(home, alice, bob);
        tap(detail, R.id.report);
        ReportActivity report = next(ReportActivity.class);
        assertFalse("nothing to send before a reason", report.findViewById(R.id.tv_report_reason).isEnabled());

        tap(report, R.id.report_reason_row);
        pickReason("Harassment");
        assertTrue(shows(report, "Harassment"));

        File first = photo(300, 200);
        File second = photo(200, 300);
        pick(report, first, second);
        assertTrue(shows(report, text(R.string.ReportActivity_media_d_3, "2")));
        type(report, R.id.et_report_description, "He keeps sending spam");

        tap(report, R.id.tv_report_reason);
        next(ReportSuccessfulActivity.class);
        assertTrue(report.isFinishing());
        List<MessagingServer.Report> reports = reportsBy(alice);
        assertEquals(1, reports.size());
        MessagingServer.Report sent = reports.get(0);
        assertEquals(bob.number, sent.target);
        assertEquals(3, sent.reasonId);
        assertEquals("He keeps sending spam", sent.description);
        assertEquals(2, sent.mediaIds.size());
        assertTrue("uploaded encrypted and padded", server.attachmentData(sent.mediaIds.get(0)).length > first.length());
    }

    /** J55's limit: once the day's reports are used up, the server refuses and the screen says so. */
    @Test
    public void tooManyReportsAreRefused() {
        logInToHome(alice);
        for (int i = 1; i <= 5; i++) {
            sendReport("Spam");
            int sent = i;
            await("report " + sent + " sent", () -> reportsBy(alice).size() == sent);
            next(ReportSuccessfulActivity.class);
        }
        ReportActivity sixth = sendReport("Spam");
        assertToast(R.string.toast_report_limit);
        assertEquals(5, reportsBy(alice).size());
        assertFalse(sixth.isFinishing());
    }

    /** A report on Bob with the reason and nothing else, sent from its screen. */
    private ReportActivity sendReport(String reason) {
        ReportActivity report = open(new Intent(app(), ReportActivity.class).putExtra("address", bob.number));
        tap(report, R.id.report_reason_row);
        pickReason(reason);
        tap(report, R.id.tv_report_reason);
        return report;
    }

    private List<MessagingServer.Report> reportsBy(User user) {
        List<MessagingServer.Report> reports = new java.util.ArrayList<>();
        for (MessagingServer.Report report : server.reports()) {
            if (report.reporter.equals(user.number)) reports.add(report);
        }
        return reports;
    }

    /** The pictures the gallery hands over; the add tile loads them into the strip. */
    private static void pick(ReportActivity report, File... files) {
        for (File file : files) {
            MediaEntity entity = new MediaEntity();
            entity.setLocalPath(file.getAbsolutePath());
            entity.setMimeType("image/png");
            entity.setSize(file.length());
            report.mediaList.add(entity);
        }
        RecyclerView strip = report.findViewById(R.id.rv_report_media);
        List<View> tiles = rows(strip);
        press(tiles.get(tiles.size() - 1).findViewById(R.id.report_media_add_btn));
        assertEquals("the pictures and the add tile", files.length + 1, rows(strip).size());
    }
}
