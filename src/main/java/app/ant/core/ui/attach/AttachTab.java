package app.ant.core.ui.attach;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.DateFormatUtil;

import app.ant.core.util.MessageDeleter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One page of a chat's files: the conversation's attachments of one kind, newest first. A tap
 * opens a file; in edit mode a tap selects it, and committing deletes the selected files.
 */
public abstract class AttachTab {

    /** A preview closed after deleting its file. */
    public static final int RESULT_DELETED = 41;

    /** What the tabs need from the screen that holds them. */
    public interface AttachTabListener {
        void startForResult(Intent intent, int requestCode);

        Recipient getRecipient();

        long getThreadId();

        Activity getContext();

        /** Some tab's selection changed. */
        void updateSelectionCount();
    }

    protected final AttachTabListener listener;
    private final int kind;
    private final int requestCode;
    private final RecyclerView view;
    private final List<MediaDatabase.MediaRecord> records = new ArrayList<>();
    private final Set<MediaDatabase.MediaRecord> selected = new LinkedHashSet<>();
    private boolean editMode;
    private boolean loaded;

    protected AttachTab(AttachTabListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
        this.requestCode = 100 + kind;
        this.view = new RecyclerView(listener.getContext());
        view.setLayoutManager(new LinearLayoutManager(listener.getContext()));
        view.setClipToPadding(false);
        view.setAdapter(new Adapter());
    }

    /** Opens the file (not in edit mode). */
    protected abstract void open(MediaDatabase.MediaRecord record);

    /** Starts a preview of the file whose result (a deletion) reloads this tab. */
    protected void openForResult(Intent intent) {
        listener.startForResult(intent, requestCode);
    }

    public View getView() {
        return view;
    }

    public void onShow() {
        if (!loaded) {
            reload();
        }
    }

    public void onHide() {
    }

    /** Leaving edit mode drops the selection and shows the files as they now are. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selected.clear();
            reload();
        } else {
            view.getAdapter().notifyDataSetChanged();
        }
    }

    /** How many files of this kind the conversation has (read from the database; off the main thread too). */
    public int getTotalCount() {
        return DatabaseFactory.getMediaDatabase(listener.getContext())
                .getMediaRecords(listener.getThreadId(), kind).size();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** Deletes the selected files (off the main thread too); false when one of them is already gone. */
    public boolean commitSelection() {
        boolean result = true;
        for (MediaDatabase.MediaRecord record : new ArrayList<>(selected)) {
            if (record.getAttachment() == null) {
                result = false;
            } else {
                MessageDeleter.delete(listener.getContext().getApplicationContext(), record.getAttachment());
            }
        }
        return result;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        if (resultCode == RESULT_DELETED) {
            reload();
        }
        return true;
    }

    protected void setListPaddingBottom(int bottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }

    private void reload() {
        records.clear();
        records.addAll(DatabaseFactory.getMediaDatabase(listener.getContext()).getMediaRecords(listener.getThreadId(), kind));
        loaded = true;
        view.getAdapter().notifyDataSetChanged();
    }

    private void onItemClick(MediaDatabase.MediaRecord record) {
        if (!editMode) {
            open(record);
            return;
        }
        if (!selected.remove(record)) {
            selected.add(record);
        }
        view.getAdapter().notifyDataSetChanged();
        listener.updateSelectionCount();
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attach_file, parent, false);
            return new RecyclerView.ViewHolder(item) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaDatabase.MediaRecord record = records.get(position);
            TextView name = holder.itemView.findViewById(R.id.attach_name);
            TextView info = holder.itemView.findViewById(R.id.attach_info);
            CheckBox check = holder.itemView.findViewById(R.id.attach_check);
            String fileName = record.getAttachment().getFileName();
            name.setText(fileName == null ? record.getContentType() : fileName);
            info.setText(DateFormatUtil.getDateFormat(listener.getContext(), Locale.getDefault()).format(new Date(record.getDate())));
            check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            check.setChecked(selected.contains(record));
            holder.itemView.setOnClickListener(v -> onItemClick(record));
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }
}
