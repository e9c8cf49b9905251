/*
 * Shows call records in a RecyclerView that the constructor wires up itself. Outside edit mode a
 * tap starts a call and a long press offers deletion; in edit mode a tap adds or removes a record
 * in a selection list. That list lives in selectedItems, and its size is reported to the optional
 * SelectionListener. enterEditMode, toggleSelectAll and exitEditMode each rebind every row with
 * notifyDataSetChanged, so row highlights follow the list.
 */
package com.beltadex.ant.ui.home.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.home.calltab.CallReocrdItemView;

import ui.kit.base.res.layout.InflaterProvider;
import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.database.DatabaseFactory;
import app.shared.core.database.model.CallRecord;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import com.beltadex.ant.util.ToastUtil;
import app.shared.core.util.CallUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallRecordAdapter extends RecyclerView.Adapter<CallRecordAdapter.CallRecordViewHolder> {

    public static class CallRecordViewHolder extends RecyclerView.ViewHolder {

        private CallReocrdItemView recordView;

        public CallRecordViewHolder(View itemView) {
            super(itemView);
            // itemView must be a CallReocrdItemView or this cast throws; onCreateViewHolder always
            // passes one.
            this.recordView = (CallReocrdItemView) itemView;
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }

    private final InflaterProvider requestManager;
    private List<CallRecord> items;
    private Context context;
    private Locale locale;

    /**
     * Records picked in edit mode. Membership is tested with contains and remove, so it relies on
     * CallRecord equality. It is emptied only by exitEditMode or by a toggleSelectAll that finds
     * everything selected.
     */
    private List<CallRecord> selectedItems;
    private boolean editMode;
    private SelectionListener selectionListener;

    public CallRecordAdapter(Context context, Locale locale, RecyclerView recyclerView, InflaterProvider requestManager) {
        super();
        this.context = context;
        this.requestManager = requestManager;
        this.locale = locale;
        // The adapter installs its own vertical linear layout manager and attaches itself, so
        // callers only need to pass the RecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(this);

        this.items = new ArrayList<>();

        this.selectedItems = new ArrayList<>();

    }

    @Override
    public CallRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new CallRecordViewHolder(new CallReocrdItemView(context,locale, requestManager));
    }

    @Override
    public void onBindViewHolder(CallRecordViewHolder holder, int position) {
        CallRecord item = items.get(position);
        holder.recordView.bind(item,editMode);

        // Selection is shown only in edit mode. Outside it every row is forced unselected, so a
        // recycled view does not keep a highlight from a record it showed before.
        if (editMode) {
            if (selectedItems.contains(item)) {
                holder.recordView.setSelected(true);
            } else {
                holder.recordView.setSelected(false);
            }
        } else {
            holder.recordView.setSelected(false);
        }

        // Listeners are set again on each bind so they capture this position's item rather than
        // the one the recycled view last showed.
        holder.recordView.setOnClickListener(v -> onItemClick(holder, item, v));
        holder.recordView.setOnLongClickListener(v -> onItemLongClick(item, v));
    }

    @Override
    public int getItemCount() {
        // Guards against an empty list before counting.
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    public List<CallRecord> getItems() {
        return this.items;
    }

    public List<CallRecord> getSelectedItems() {
        return selectedItems;
    }

    /**
     * A null list is ignored and the current items stay. Otherwise the given list is kept by
     * reference.
     */
    public void setItems(List<CallRecord> items) {
        if (items == null) {
            return;
        }
        this.items = items;
        notifyDataSetChanged();
    }

    public void exitEditMode() {
        if (!editMode) {
            return;
        }
        editMode = false;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void toggleSelectAll() {
        if (!editMode) {
            return;
        }
        // when everything is already selected, the selection is cleared instead
        boolean isAll = (selectedItems.size() == items.size()) ? true : false;
        selectedItems.clear();
        if (!isAll) {
            selectedItems.addAll(items);
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedItems.size());
        }
        notifyDataSetChanged();
    }

    public void enterEditMode() {
        if (editMode) {
            return;
        }
        // Entering edit mode keeps any existing selection; only exitEditMode clears it.
        editMode = true;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * In edit mode the row's current selected flag decides whether the tap adds or removes the
     * item, and the listener gets the new count. Otherwise three checks run in order (one-way
     * deleted, not a friend, blocked); each failure shows a toast and stops before any call.
     */
    private void onItemClick(CallRecordViewHolder viewHolder, CallRecord item, View v) {
        if (editMode) {
            if (viewHolder.recordView.isSelected()) {
                viewHolder.recordView.setSelected(false);
                selectedItems.remove(item);
            } else {
                viewHolder.recordView.setSelected(true);
                selectedItems.add(item);
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedItems.size());
            }
        } else {
            if (DatabaseFactory.getRecipientDatabase(context).isOneWayDeleted(item.getRecipient().getAddress().serialize())) {
                ToastUtil.showToast(context, R.string.add_one_way_delete_friend_err_toast);
                return;
            } else if (!DatabaseFactory.getRecipientDatabase(context).isFriend(item.getRecipient().getAddress().serialize())) {
                ToastUtil.showToast(context, R.string.no_friend);
                return;
            }

            if (item.getRecipient().isBlocked()) {
                ToastUtil.showToast(context, R.string.is_blocked);
                return;
            }

            // The context must be a FragmentActivity here or the cast throws; 0 is the call type
            // passed on.
            CallUtils.startCall((FragmentActivity) context, item.getRecipient(), 0);

        }

    }

    /**
     * Returning true consumes the long press so no click follows. In edit mode it does nothing
     * else.
     */
    private boolean onItemLongClick(CallRecord item, View v) {
        if (!editMode) {
            showDeleteConfirm(item);
        }
        return true;
    }

    /**
     * One record may stand for several merged rows, so confirming deletes every id from
     * getMergedIds. Cancelling does nothing.
     */
    public final void showDeleteConfirm(CallRecord callRecord) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, context.getString(R.string.delhint),
                context.getString(R.string.delconfirm),
                context.getString(R.string.Yes),
                context.getString(R.string.cancel));
        confirmDialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.delete_confirm));
        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                for (Long id : callRecord.getMergedIds()) {
                    DatabaseFactory.getCallRecordDao(context).delete(id);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show();
    }
}
