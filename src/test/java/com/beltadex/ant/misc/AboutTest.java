/*
 * Logs in a fresh user, opens About from the home screen and walks through it in one test, mixing
 * immediate checks with await polls for work the app does later. Job counts come from
 * Robolectric's captured log: ran counts, per tag, the messages ending in " ran", and the awaited
 * totals of 50, 10 and 40 add up to 100. The developer-mode checks depend on the exact number of
 * taps, so the taps are split into seven, then three, then one more.
 */
package com.beltadex.ant.misc;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.misc.MiscFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.setting.aboutme.AboutMeActivity;
import com.beltadex.ant.ui.setting.aboutme.DeveloperActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * About shows the version and the website, checks for an update at the server, and ten quick
 * taps on the title turn on the developer entry; Developer keeps its switches. Each open of About
 * queues the 100 test jobs, which the job manager runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void aboutChecksForUpdateAndTenTapsOpenDeveloperMode() {
        AntHomeActivity home = logInToHome(newUser("Ada"));
        // The expected website is the app's API domain URL; later checks compare against it.
        String website = com.beltadex.ant.ApplicationContext.getInstance().getApiDomainUrl();
        // About is opened only after the home's update check has stored this website, since
        // About's shown website is then compared to it.
        await("the home's update check gave the website", () -> website.equals(PreferenceUtil.getWebsiteUrl(home)));
        AboutMeActivity about = openFromHome(home, AboutMeActivity.class);
        assertTrue(shows(about, website));

        assertTrue(shows(about, text(R.string.AboutMeActivity_version) + " 1.4.27"));
        // Compared with ==, so a job that logs " ran" more often than expected makes the wait time
        // out instead of passing.
        await("the 100 test jobs ran", () -> ran("TestHighJob") == 50 && ran("TestDefaultJob") == 10 && ran("TestLowJob") == 40);

        tap(about, R.id.setting_rl_check_update);
        // A visible status line with no update badge is what the test takes as the server's answer
        // that no newer version exists.
        await("the server's answer: this is the latest version",
                () -> about.findViewById(R.id.setting_tv_update_status).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, about.findViewById(R.id.setting_v_update_badge).getVisibility());

        tap(about, R.id.setting_tv_website);
        // Tapping the website starts a view intent whose data is the website URL; Robolectric
        // records it instead of opening a browser.
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(website, web.getDataString());

        View developerEntry = about.findViewById(R.id.setting_tv_developer_entry);
        // After seven taps three remain, so the toast is formatted with "3" and the entry stays
        // hidden; taps eight to ten show it and set the developer flag.
        for (int i = 1; i <= 7; i++) tap(about, R.id.tv_version);
        assertToast(R.string.AboutMeActivity_forward_d_steps_to_enable_development_mode, "3");
        assertEquals(View.GONE, developerEntry.getVisibility());
        for (int i = 8; i <= 10; i++) tap(about, R.id.tv_version);
        assertEquals(View.VISIBLE, developerEntry.getVisibility());
        assertTrue(PreferenceUtil.isDeveloperMode(about));
        // An eleventh tap, with developer mode already on, gives a different toast instead of
        // counting on.
        tap(about, R.id.tv_version);
        assertToast(R.string.AboutMeActivity_already_in_development_mode);

        tap(developerEntry);
        DeveloperActivity developer = next(DeveloperActivity.class);
        // Tapping the row, not the switch itself, checks the switch and stores the first-feature
        // preference.
        tap(developer, R.id.developer_rl_first_feature);
        assertTrue(((Switch) developer.findViewById(R.id.developer_sc_first_feature)).isChecked());
        assertTrue(PreferenceUtil.isFirstSwitchEnabled(developer));
        tap(developer, R.id.developer_rl_clear);
        assertToast(R.string.DeveloperActivity_clear_success);
    }

    /**
     * Counts log entries for the tag whose message ends in " ran"; other messages under that tag
     * are ignored, and a tag with no entries gives zero.
     */
    private static long ran(String job) {
        return ShadowLog.getLogsForTag(job).stream().filter(log -> log.msg.endsWith(" ran")).count();
    }
}
