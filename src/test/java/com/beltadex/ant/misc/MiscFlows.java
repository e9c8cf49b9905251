package com.beltadex.ant.misc;

import static com.beltadex.ant.login.LoginFlows.open;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.beltadex.ant.ui.home.AntHomeActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * About, the back office, migration, share and the sticker store as a user reaches them from the home screen, and the dialogs they ask
 * in.
 */
public final class MiscFlows {

    private MiscFlows() {
    }

    /** Opens the screen from the home screen, as the entry that leads there does (an Intent). */
    public static <T extends Activity> T openFromHome(AntHomeActivity home, Class<T> screen) {
        return open(new Intent(home, screen));
    }

    /** A tap on a view that has no id of its own (a list row, a dialog's button). */
    public static void press(View view) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        ShadowToast.reset();
        assertTrue(view.isEnabled());
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Types into the field of the dialog on top and presses its OK button. */
    public static void answerDialog(int fieldId, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        if (fieldId != 0) {
            EditText field = dialog.findViewById(fieldId);
            assertNotNull("the dialog's field", field);
            field.setText(text);
        }
        press(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The bodies of the messages the server delivered to the account. */
    public static java.util.List<String> bodiesReceivedBy(String number) {
        java.util.List<String> bodies = new java.util.ArrayList<>();
        for (org.whispersystems.signalservice.internal.push.MessagingServer.Message message
                : org.whispersystems.signalservice.internal.push.MessagingServer.get().messagesReceivedBy(number)) {
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(message.getContent()).getAsJsonObject();
            if (json.has("body") && !json.get("body").isJsonNull()) bodies.add(json.get("body").getAsString());
        }
        return bodies;
    }

    /** The item at the position of a list on screen, laid out. */
    public static View itemOf(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position + " laid out", holder);
        return holder.itemView;
    }
}
