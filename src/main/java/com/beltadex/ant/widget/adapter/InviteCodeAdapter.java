/*
 * Binds a list of invite code responses to inflated rows, showing each code's text and giving the
 * same click and long-click listeners to every row. Because those listeners receive only the view,
 * they find the code that was hit by reading the response stored in the row's tag.
 */
package com.beltadex.ant.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.util.ActivityLifecycleHelper;

import org.whispersystems.signalservice.internal.push.InviteCodeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite codes, one row each. A row's view carries its code under the tag R.id.view_holder,
 * for the tap and long-press listeners.
 */
public class InviteCodeAdapter extends RecyclerView.Adapter<InviteCodeAdapter.ViewHolder> {

    private final Context                  context;
    private List<InviteCodeResponse>       codes = new ArrayList<>();
    private View.OnClickListener           clickListener;
    private View.OnLongClickListener       longClickListener;

    public InviteCodeAdapter(Context context, ActivityLifecycleHelper localeHelper) {
        this.context = context;
    }

    /** Shows the list (the screen changes it in place and calls notifyDataSetChanged). */
    public void setData(List<InviteCodeResponse> data) {
        // Holds the caller's list itself, so the caller's in-place changes appear once
        // notifyDataSetChanged runs. Null becomes an empty list, so getItemCount returns zero.
        codes = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_invite_code, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InviteCodeResponse code = codes.get(position);
        holder.code.setText(code.getCode());
        // The tag is set again on every bind because recycled rows move between codes; a stale tag
        // would send a tap to the wrong code.
        holder.itemView.setTag(R.id.view_holder, code);
        // Listeners are read at bind time, so a listener set after rows are bound reaches those
        // rows only when they are bound again.
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView code;

        ViewHolder(View itemView) {
            super(itemView);
            code = itemView.findViewById(R.id.invite_code_text);
        }
    }
}
