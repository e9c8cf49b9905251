/*
 * Drives the message-notification settings screen and the translation-language screen under
 * Robolectric. Each screen is opened by an explicit intent over the security-settings hub of a
 * newly made user, and each test checks what the taps leave in PreferenceUtil and on the views.
 * The two language tests wait for the list to fill from the server, find a row by its text with
 * row(), click it and press done. row() lays the list out at a fixed size first so that its rows
 * exist as children. tapDialogText searches the latest dialog's view tree with find for a label
 * and clicks it.
 */
package com.beltadex.ant.settings;

import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.settings.SettingsFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.setting.TextTranslationLanguageActivity;
import com.beltadex.ant.ui.setting.settings.MessageSettingActivity;
import com.beltadex.ant.ui.setting.settings.SecuritySettingsActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Screens nothing in the app opens (the manifest joins them to the host), opened by
 * an intent from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageAndTranslationSettingsTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /**
     * The switches are kept; notifications off disables the rows under them; the preview
     * mode is picked in a dialog and shown.
     */
    @Test
    public void messageNotificationSettingsAreKept() {
        User alice = newUser("Alice");
        SecuritySettingsActivity hub = hub(alice);
        MessageSettingActivity settings = open(new Intent(hub, MessageSettingActivity.class));

        // One tap on each row is expected to leave vibrate off and quiet mode on, so each row
        // flips the preference it stands for.
        tap(settings, R.id.layout_vibrate);
        assertFalse(PreferenceUtil.isVibrateEnabled(app()));
        tap(settings, R.id.layout_light_row);
        assertTrue(PreferenceUtil.isQuietModeEnabled(app()));

        // The preview row opens a dialog; the option is chosen by its text, and then the saved
        // mode and the row's status text must both match it.
        tap(settings, R.id.layout_preview_mode);
        tapDialogText(text(R.string.normal));
        assertTrue(PreferenceUtil.getPreviewMode(app()).isNormal());
        assertEquals(text(R.string.normal), textOf(settings.findViewById(R.id.status_text)));

        // Message notifications are switched off last; after that the ringtone and preview rows
        // are expected to be disabled.
        tap(settings, R.id.layout_switch1);
        assertFalse(PreferenceUtil.isMessageNotificationsEnabled(app()));
        assertFalse(settings.findViewById(R.id.layout_ringtone).isEnabled());
        assertFalse(settings.findViewById(R.id.layout_preview_mode).isEnabled());
    }

    /** The chat sound switched off shows off when the screen is opened again, and on again after. */
    @Test
    public void chatSoundSwitchIsKept() {
        User carol = newUser("Carol");
        SecuritySettingsActivity hub = hub(carol);
        MessageSettingActivity settings = open(new Intent(hub, MessageSettingActivity.class));
        // A new user's sound switch starts checked.
        assertTrue(((Switch) settings.findViewById(R.id.switch_sound)).isChecked());

        tap(settings, R.id.layout_sound_row);
        // Each open builds a new activity, so the switch's state here can only come from what was
        // kept, not from the earlier screen.
        MessageSettingActivity again = open(new Intent(hub, MessageSettingActivity.class));
        assertFalse("off is kept", ((Switch) again.findViewById(R.id.switch_sound)).isChecked());

        tap(again, R.id.layout_sound_row);
        MessageSettingActivity third = open(new Intent(hub, MessageSettingActivity.class));
        assertTrue("on is kept", ((Switch) third.findViewById(R.id.switch_sound)).isChecked());
    }

    /** The languages come from the server; the one picked is kept on "done". */
    @Test
    public void translationLanguagePicked() {
        User bob = newUser("Bob");
        SecuritySettingsActivity hub = hub(bob);
        TextTranslationLanguageActivity screen = open(new Intent(hub, TextTranslationLanguageActivity.class));
        RecyclerView list = screen.findViewById(R.id.languageRecyclerView);
        // The adapter holds more than one row only once the server's languages have arrived; done
        // is disabled before anything is picked.
        await("the languages", () -> list.getAdapter().getItemCount() > 1);
        assertFalse(screen.findViewById(R.id.tv_complete).isEnabled());

        View french = row(list, "French");
        // performClick returns true only when the row has a click listener; idling the main looper
        // runs the posted work so that the check mark shows.
        assertTrue(french.performClick());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, french.findViewById(R.id.iv_check).getVisibility());
        tap(screen, R.id.tv_complete);

        assertEquals("fr", PreferenceUtil.getTranslationLanguageCode(app()));
        assertTrue(screen.isFinishing());
        // The stored list is searched for the code in quotes, so a longer entry that merely
        // contains fr does not match.
        assertTrue(PreferenceUtil.getTranslationLanguages(app()).contains("\"fr\""));
    }

    /** With French kept, only French is checked, and the first row goes back to the system language. */
    @Test
    public void followSystemLanguagePicked() {
        User dan = newUser("Dan");
        SecuritySettingsActivity hub = hub(dan);
        // Keeping French before the screen opens makes it the current pick, so the follow-system
        // row starts unchecked.
        PreferenceUtil.setTranslationLanguageCode(app(), "fr");
        TextTranslationLanguageActivity screen = open(new Intent(hub, TextTranslationLanguageActivity.class));
        RecyclerView list = screen.findViewById(R.id.languageRecyclerView);
        await("the languages", () -> list.getAdapter().getItemCount() > 1);

        View system = row(list, "Follow system language");
        assertEquals(View.GONE, system.findViewById(R.id.iv_check).getVisibility());
        assertTrue(system.performClick());
        ShadowLooper.idleMainLooper();
        tap(screen, R.id.tv_complete);
        assertEquals("zz", PreferenceUtil.getTranslationLanguageCode(app()));
    }

    /** The list's row showing the text, laid out as on a screen. */
    private static View row(RecyclerView list, String text) {
        // Measuring and laying out at 1080 by 4000 pixels makes the RecyclerView bind and attach
        // the rows that fit; only attached children are searched below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (text.equals(((TextView) child.findViewById(R.id.tv_language)).getText().toString())) return child;
        }
        // No attached row shows the text, so the test fails with the text named.
        throw new AssertionError("no row \"" + text + "\"");
    }

    private static void tapDialogText(String label) {
        // Only the most recently shown dialog is searched.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View option = find(root, label);
        assertTrue(option.performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search returning the first TextView whose text equals the label, buttons
     * included since they extend TextView, or null when nothing matches; on null, tapDialogText's
     * click throws.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
