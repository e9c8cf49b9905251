/*
 * A long press on a status shows a one-button popup under the pressed view; tapping the button
 * copies that view's text to the clipboard and closes the popup.
 */
package app.ant.core.ui.chat.popup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.whispersystems.signalservice.internal.push.CustomStatus;

/**
 * The small popup shown on a long press on a sender's custom status in a bubble: it offers to copy
 * the status text shown in the pressed view.
 */
public final class CustomStatusPopup {

    private CustomStatusPopup() {
    }

    public static void show(Context context, View anchor, CustomStatus status) {
        // Only a TextView anchor has text to copy; with no status or any other view nothing is
        // shown.
        if (status == null || !(anchor instanceof TextView)) return;
        // The text is read once here, so the clip holds what was shown at the press even if the
        // view changes later.
        CharSequence text = ((TextView) anchor).getText();
        TextView copy = new TextView(context);
        copy.setText(android.R.string.copy);
        copy.setTextColor(Color.WHITE);
        copy.setBackgroundColor(0xCC000000);
        // 8 dp in pixels: at a density of 3 this is 24 px, giving 48 px at the sides.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        copy.setPadding(padding * 2, padding, padding * 2, padding);
        PopupWindow popup = new PopupWindow(copy, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        copy.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("status", text));
            popup.dismiss();
        });
        popup.showAsDropDown(anchor);
    }
}
