/*
 * Feeds a list with friend requests, one EntryGroupItemView per request, each filled through
 * setUser. setData replaces the whole list and tells the list view to redraw. getView reuses a
 * recycled row only when it already is an EntryGroupItemView, and otherwise creates a new one.
 */
package app.messenger.core.ui.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltadex.ant.ui.group.EntryGroupItemView;

import org.whispersystems.signalservice.internal.push.AddFriendRequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests of the older request list, one EntryGroupItemView (accept / reject) each.
 */
public class FriendRequestAdapter extends BaseAdapter {

    private final Context context;
    private List<AddFriendRequestData> requests = new ArrayList<>();

    public FriendRequestAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<AddFriendRequestData> requests) {
        // This stores the caller's list object itself, so later changes the caller makes to it
        // show at the next redraw.
        this.requests = requests;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return requests.size();
    }

    @Override
    public AddFriendRequestData getItem(int position) {
        return requests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the row's place in the list, not a
        // particular request.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntryGroupItemView item = convertView instanceof EntryGroupItemView ? (EntryGroupItemView) convertView
                                                                            : new EntryGroupItemView(context);
        item.setUser(getItem(position));
        return item;
    }
}
