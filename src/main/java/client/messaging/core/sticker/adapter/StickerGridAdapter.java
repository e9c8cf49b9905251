/*
 * Backs a grid of text cells, one per item in list order, each showing the item's emoji. getView
 * reuses a recycled TextView when it gets one and sets only the text on it. A null list is treated
 * as empty.
 */
package client.messaging.core.sticker.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.whispersystems.signalservice.internal.push.CustomStatus;

import java.util.Collections;
import java.util.List;

/**
 * The cells of the recently used emoji grid. Each recent item shows its emoji (a recent sticker
 * shows the emoji it stands for).
 */
public class StickerGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<CustomStatus> items;

    public StickerGridAdapter(Context context, List<CustomStatus> items) {
        this.context = context;
        // A null list becomes an empty list, so getCount returns 0 instead of failing on null.
        this.items = items == null ? Collections.emptyList() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order and don't stay with an item when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Sizing and styling are applied only to newly made cells; a recycled cell keeps the
        // settings it got when it was made.
        if (convertView == null) {
            // 44dp is converted to pixels by screen density: 88 px at density 2.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        view.setText(items.get(position).getEmoji());
        return view;
    }
}
