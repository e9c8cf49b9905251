/*
 * Drives the invite-code screen under Robolectric against the in-process MessagingServer. It
 * checks what the user sees (dialogs, toasts, list rows), what lands on the clipboard, and what
 * the server and preferences then hold. Each test starts from setUpDevice, logs a fresh user in to
 * the home screen and opens the screen straight by intent. The private helpers read the server's
 * codes, the clipboard text, a dialog's texts and a laid-out list row.
 */
package com.beltadex.ant.profile;

import static com.beltadex.ant.home.HomeFlows.logInToHome;
import static com.beltadex.ant.home.HomeFlows.newUser;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.profile.ProfileFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.setting.invitecode.InviteCodeActivity;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.whispersystems.signalservice.internal.push.InviteCodeResponse;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.List;

/**
 * An invite code is generated (shown, copied), copied again from its row, and deleted after
 * confirming; the server issues no more than five.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void codeGeneratedCopiedAndDeleted() {
        User me = newUser("Mia");
        AntHomeActivity home = logInToHome(me);
        InviteCodeActivity screen = open(new Intent(home, InviteCodeActivity.class));
        RecyclerView list = screen.findViewById(R.id.rc_list);

        tap(screen, R.id.invite_btn);
        // The cached list in preferences holds exactly one code once the server has issued it, so
        // its first entry is the code expected on the clipboard and in the list.
        await("the new code cached", () -> PreferenceUtil.getInviteCodes(app()).size() == 1);
        String code = PreferenceUtil.getInviteCodes(app()).get(0).getCode();
        // Confirming the dialog that follows generation is what copies the code, so the clipboard
        // is compared only after it.
        confirmDialog();
        assertEquals(code, clipboard());
        assertEquals(1, list.getAdapter().getItemCount());

        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
        // The clipboard was just emptied, so finding the code there again after the tap shows that
        // the row itself copied it.
        View row = row(list, 0);
        tap(row);
        assertToast(R.string.invite_code_copy_sucess);
        assertEquals(code, clipboard());

        // A long click returns true only if a listener handled it; idling the main looper then
        // lets the delete confirmation show before it is confirmed.
        assertTrue(row.performLongClick());
        ShadowLooper.idleMainLooper();
        confirmDialog();
        // Deletion is checked on the server side, not in the list.
        await("the code deleted", () -> serverCodes(me).isEmpty());
    }

    @Test
    public void noMoreThanFiveCodes() {
        User me = newUser("Mia");
        // Five codes issued straight on the server before the screen opens put the account at the
        // limit.
        for (int i = 0; i < 5; i++) MessagingServer.get().createInviteCode(me.number);
        InviteCodeActivity screen = open(new Intent(logInToHome(me), InviteCodeActivity.class));

        tap(screen, R.id.invite_btn);
        // Both checks are needed, so a dialog that is not a ConfirmDialog, or one that is already
        // closed, does not count as the refusal.
        await("the refusal", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(ShadowDialog.getLatestDialog(), text(R.string.invite_code_msg_max)));
        // The refused request leaves the server's count at five.
        assertEquals(5, serverCodes(me).size());
    }

    /** Confirming the "maximum reached" message leaves what the user had copied. */
    @Test
    public void refusalLeavesTheClipboard() {
        User me = newUser("Mia");
        for (int i = 0; i < 5; i++) MessagingServer.get().createInviteCode(me.number);
        InviteCodeActivity screen = open(new Intent(logInToHome(me), InviteCodeActivity.class));
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setText("copied before");

        tap(screen, R.id.invite_btn);
        await("the refusal", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        confirmDialog();
        assertEquals("copied before", clipboard());
    }

    private static boolean shows(android.app.Dialog dialog, String text) {
        // True when the texts that AppStart.texts gathers from the dialog's whole view tree
        // contain the given string.
        return com.beltadex.ant.AppStart.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    private static List<InviteCodeResponse> serverCodes(User user) {
        return MessagingServer.get().inviteCodesOf(user.number);
    }

    private static String clipboard() {
        // Returns null when the clipboard has no text and otherwise a String, so assertEquals
        // against a String compares contents rather than CharSequence types.
        CharSequence text = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText();
        return text == null ? null : text.toString();
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView creates view holders only on layout, so the list is measured at exactly
        // 1080 by 1920 and laid out at that size; without this, findViewHolderForAdapterPosition
        // returns null and reading itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
