/*
 * Feeds a grid with emoji drawn as plain TextViews, one cell per entry of EmojiPages.EMOJIS at the
 * same index, with the position as the id.
 */
package app.module.common.sticker.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltadex.ant.components.emoji.EmojiPages;

/**
 * The cells of the emoji grid: one emoji of EmojiPages.EMOJIS per position, in the same order.
 */
public class EmojiAdapter extends BaseAdapter {

    private final Context context;

    public EmojiAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return EmojiPages.EMOJIS.length;
    }

    @Override
    public Object getItem(int position) {
        return EmojiPages.EMOJIS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Sizing and styling are done only for cells built here. A recycled TextView already has
        // them, so only its text changes. The 44dp height is converted by display density, which
        // gives 88px at density 2.0, and the text size is 26sp.
        if (convertView == null) {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        view.setText(EmojiPages.EMOJIS[position]);
        return view;
    }
}
