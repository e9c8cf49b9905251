/*
 * Keeps a list of recipients of its own, filled by the constructor and replaced whole by setData,
 * which also redraws the list; getCount, getItem and getView all read it. A tap on a row's unblock
 * button reaches the listener as a position, which the caller maps back to a recipient through
 * getItem.
 */
package app.common.core.ui.contacts.friends.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.recipients.Recipient;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the block list: each blocked user's name and an "unblock" button, which the
 * listener hears with the row's position.
 */
public class BlackListAdapter extends BaseAdapter {

  public interface Listener {
    void onUnblockClick(int position);
  }

  private final Context         context;
  private final RequestManager  glide;
  /**
   * Filled with addAll, so later changes to the caller's list show only after setData is called.
   */
  private final List<Recipient> recipients = new ArrayList<>();
  private Listener              listener;

  public BlackListAdapter(Context context, RequestManager glide, List<Recipient> recipients) {
    this.context = context;
    this.glide   = glide;
    this.recipients.addAll(recipients);
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public void setData(List<Recipient> recipients) {
    this.recipients.clear();
    this.recipients.addAll(recipients);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return recipients.size();
  }

  @Override
  public Recipient getItem(int position) {
    return recipients.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row is reused when the list offers one. The click listener is set again on each
    // call, so a reused row reports its current position and not the one it was built for.
    View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.black_list_item, parent, false);
    ((TextView) row.findViewById(R.id.name)).setText(recipients.get(position).toShortString());
    row.findViewById(R.id.unblock_button).setOnClickListener(v -> {
      if (listener != null) listener.onUnblockClick(position);
    });
    return row;
  }
}
