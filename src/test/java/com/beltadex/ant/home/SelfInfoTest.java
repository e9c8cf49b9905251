/*
 * Checks the "me" tab of the home screen under Robolectric, as a freshly logged-in user sees it.
 * Each test logs a new user in to the home screen, clicks the tab's title in the indicator and
 * finds the resumed SelfInfosFragment's view. It then taps entries and compares the class of the
 * activity the app starts with the expected one. The invite-codes test switches a flag on the
 * process-wide server and restores it in a finally block, so later tests see the default.
 */
package com.beltadex.ant.home;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.beltadex.ant.AppStart;
import com.beltadex.ant.R;
import com.beltadex.ant.sticker.activity.MyPacksActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.home.SelfInfosFragment;
import com.beltadex.ant.ui.setting.TextTranslationLanguageActivity;
import com.beltadex.ant.ui.setting.aboutme.AboutMeActivity;
import com.beltadex.ant.ui.setting.invitecode.InviteCodeActivity;
import com.beltadex.ant.ui.setting.myinformation.MyInformationActivity;
import com.beltadex.ant.ui.setting.myinformation.MyQrCodeActivity;
import com.beltadex.ant.ui.setting.settings.BackstageManagementActivity;
import com.beltadex.ant.ui.setting.settings.MessageSettingActivity;
import com.beltadex.ant.ui.setting.settings.SecuritySettingsActivity;
import com.beltadex.ant.ui.setting.syncmessage.MigrateMessageByCloudActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "me" tab: the account's name and number, and its entries open the profile, the QR code, the
 * stickers, the settings screens, the chat-history move, the back office and about.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfInfoTest {

    @Before
    public void setUp() throws Exception {
        // Gives each test its own device name, clears the static click guard and starts noting
        // created screens, so no state carries over between tests.
        setUpDevice();
    }

    @After
    public void tearDown() {
        // Destroys leftover screens and services, so none of them can react to the next test's
        // events or connections.
        closeScreens();
    }

    @Test
    public void entriesOpenTheirScreens() {
        User alice = newUser("Alice");
        AntHomeActivity home = logInToHome(alice);
        View meTabTitle = findByText(home.findViewById(R.id.magic_indicator), text(R.string.me_title_me));
        assertTrue(meTabTitle.performClick());
        settle();
        View me = meTab(home);
        awaitTimed("the profile shown", () -> AppStart.texts(me).contains("Alice"));
        assertTrue(AppStart.texts(me).contains(text(R.string.self_info_number, alice.number)));
        // The server flag is off here, so the entry is hidden.
        assertEquals("no invite codes for this account", View.GONE, me.findViewById(R.id.self_invite_codes).getVisibility());

        // LinkedHashMap keeps insertion order, so the entries are tapped in the listed order and a
        // failure names the first mismatch.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.self_header, MyInformationActivity.class);
        entries.put(R.id.self_qr_code, MyQrCodeActivity.class);
        entries.put(R.id.self_my_stickers, MyPacksActivity.class);
        entries.put(R.id.self_security, SecuritySettingsActivity.class);
        entries.put(R.id.self_notifications, MessageSettingActivity.class);
        entries.put(R.id.self_translation, TextTranslationLanguageActivity.class);
        entries.put(R.id.self_migrate, MigrateMessageByCloudActivity.class);
        entries.put(R.id.self_back_office, BackstageManagementActivity.class);
        entries.put(R.id.self_about, AboutMeActivity.class);
        for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
            // Each tap first moves the clock 600 ms, so the app's double-tap guard does not drop
            // it. nextScreen clears the queue of started activities, so the next check sees only
            // the next tap's screen. The started activity is never built, so the me tab stays in
            // front.
            tap(me.findViewById(entry.getKey()));
            assertEquals(entry.getValue().getName(), nextScreen().getComponent().getClassName());
        }
    }

    /** While the server runs on invite codes, the me tab's invite-codes entry shows and opens the codes. */
    @Test
    public void inviteCodesEntryShowsWhileTheServerRunsOnInviteCodes() {
        // The server is one shared instance, so this flag must be reset below, whether or not the
        // test passes.
        org.whispersystems.signalservice.internal.push.MessagingServer.get().setInviteCodesRequired(true);
        try {
            AntHomeActivity home = logInToHome(newUser("Ivy"));
            assertTrue(findByText(home.findViewById(R.id.magic_indicator), text(R.string.me_title_me)).performClick());
            settle();
            View me = meTab(home);
            awaitTimed("the invite-codes entry shown", () -> me.findViewById(R.id.self_invite_codes).getVisibility() == View.VISIBLE);
            tap(me.findViewById(R.id.self_invite_codes));
            assertEquals(InviteCodeActivity.class.getName(), nextScreen().getComponent().getClassName());
        } finally {
            org.whispersystems.signalservice.internal.push.MessagingServer.get().setInviteCodesRequired(false);
        }
    }

    private static View meTab(AntHomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // isResumed skips SelfInfosFragment instances the manager holds but does not show.
            if (fragment instanceof SelfInfosFragment && fragment.isResumed()) return fragment.getView();
        }
        throw new AssertionError("no me tab shown");
    }

    /** The innermost clickable view showing the text. */
    private static View findByText(View view, String text) {
        // Prunes hidden subtrees and any view whose texts lack the target, so only branches that
        // contain the text are searched.
        if (view.getVisibility() != View.VISIBLE || !AppStart.texts(view).contains(text)) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first: the first child branch that yields a match wins. A non-clickable
                // label inside a clickable tab yields null itself, so the tab is returned in its
                // place.
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return view.isClickable() ? view : null;
    }
}
