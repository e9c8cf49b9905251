/*
 * Builds a full-width popup holding one row of emojis read from the status_emojis string array.
 * Tapping an emoji passes it to the listener's onEmojiSelected and leaves the popup open. Each
 * time the popup is dismissed, whether by dismiss() or by the user, the listener's onDismiss runs.
 * showAtLocation and dismiss forward to the wrapped PopupWindow.
 */
package app.shared.core.ui.components.emoji;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltadex.ant.R;

import app.shared.core.sticker.StickerSelectedListener;

/**
 * A panel below the screen offering the emojis a status can show; the pick goes to the
 * listener, which closes the panel.
 */
public class StickerPopupWindow {

    private final PopupWindow window;

    public StickerPopupWindow(Activity activity, StickerSelectedListener listener) {
        window = new PopupWindow(activity);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        // Each emoji is captured by its own click lambda, so a tap reports exactly the string
        // shown on that item.
        for (String emoji : activity.getResources().getStringArray(R.array.status_emojis)) {
            TextView item = new TextView(activity);
            item.setText(emoji);
            item.setTextSize(28);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(v -> listener.onEmojiSelected(emoji));
            // Width 0 with weight 1 gives each emoji an equal share of the row: with six emojis,
            // each gets a sixth of the screen width.
            panel.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        window.setContentView(panel);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // With a background set, outside touches and focus let a tap outside the panel or the back
        // key close it, which then reaches onDismiss.
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setOnDismissListener(listener::onDismiss);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
