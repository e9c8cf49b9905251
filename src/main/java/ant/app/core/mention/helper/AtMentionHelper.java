/*
 * Watches a group composer's text for a single typed "@", then fills the list view with the
 * group's members from the group database and shows it. A tap on a row replaces that "@" with
 * "@name ", records the mention's range on the compose view and closes the list. Opening and
 * closing both go through setVisible, which also tells observers. addTextWatcher must be called
 * for typing to be seen, and setEditText for a tap to change any text.
 */
package ant.app.core.mention.helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.beltadex.ant.chat.at.ui.AtRecyclerView;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;

/**
 * The "@" mentions of a group's composer: typing "@" opens the list of the group's other members
 * under the editor, anything else closes it; picking a member puts "@name " in place of the "@"
 * as a mention of that member. The list's visibility is observable.
 */
public class AtMentionHelper implements TextWatcher {

    private final Context context;
    private final String groupId;
    private final AtRecyclerView listView;
    /**
     * Starts at false, so a subscriber gets the current state at once and getValue never returns
     * null.
     */
    private final BehaviorProcessor<Boolean> visibility = BehaviorProcessor.createDefault(false);
    private EditText editText;
    /** Where the "@" that opened the list was typed. */
    private int atPosition;

    public AtMentionHelper(Context context, String groupId, AtRecyclerView listView) {
        this.context = context;
        this.groupId = groupId;
        this.listView = listView;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void addTextWatcher(EditText editText) {
        editText.addTextChangedListener(this);
    }

    /** Emits true when the member list opens and false when it closes. */
    public Flowable<Boolean> observeVisibility() {
        return visibility;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a one-character insertion that is "@" opens the list: typing "@" after "hi " gives
        // start 3 and count 1. A paste such as "@ann" (count 4), a deletion (count 0) or any other
        // keystroke closes it.
        boolean typedAt = count == 1 && start < s.length() && s.charAt(start) == '@';
        if (typedAt) atPosition = start;
        setVisible(typedAt);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void setVisible(boolean visible) {
        // The rows are filled before the list becomes visible; a null list view still lets the
        // state reach observers.
        if (visible && listView != null) showMembers();
        if (listView != null) listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Emits only on a change, so the close that follows each ordinary keystroke does not flood
        // observers.
        if (visibility.getValue() == null || visibility.getValue() != visible) visibility.onNext(visible);
    }

    /** The group's other members, one row each; a tap mentions the member. */
    private void showMembers() {
        // Queried on the calling thread each time the list opens, so the rows show the group as it
        // is then.
        java.util.List<com.beltadex.ant.recipients.Recipient> members =
                com.beltadex.ant.database.DatabaseFactory.getGroupDatabase(context).getGroupMembers(groupId, false);
        if (listView.getLayoutManager() == null) {
            listView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(context));
        }
        listView.setAdapter(new androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
            @Override
            public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                return new androidx.recyclerview.widget.RecyclerView.ViewHolder(android.view.LayoutInflater.from(context)
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
                com.beltadex.ant.recipients.Recipient member = members.get(position);
                ((android.widget.TextView) holder.itemView).setText(member.toShortString());
                holder.itemView.setOnClickListener(v -> mention(member));
            }

            @Override
            public int getItemCount() {
                return members.size();
            }
        });
    }

    /** Puts "@name " in place of the typed "@", as a mention of the member. */
    private void mention(com.beltadex.ant.recipients.Recipient member) {
        // Only ComposeText stores mention ranges, so with any other editor, or none, a tap leaves
        // the text as typed.
        if (!(editText instanceof com.beltadex.ant.components.ComposeText)) return;
        com.beltadex.ant.components.ComposeText compose = (com.beltadex.ant.components.ComposeText) editText;
        String text = "@" + member.toShortString();
        // Example: member "Ann" with atPosition 3 turns the single "@" at 3 into "@Ann ". The
        // range runs from 3 to 7, leaving out the trailing space, and the cursor goes to 8, after
        // the space.
        compose.getText().replace(atPosition, atPosition + 1, text + " ");
        java.util.List<com.beltadex.ant.beans.AtRange> ranges = compose.getAtRangeData();
        ranges.add(new com.beltadex.ant.beans.AtRange(atPosition, atPosition + text.length(), text,
                new com.beltadex.ant.beans.AtRecord.AtUnit(member)));
        compose.setAtRangeData(ranges);
        compose.setSelection(atPosition + text.length() + 1);
        dismiss();
    }

    public void refresh() {
        // Redraws the current rows without querying the members again, and does nothing before the
        // list has first opened.
        if (listView != null && listView.getAdapter() != null) listView.getAdapter().notifyDataSetChanged();
    }

    public void dismiss() {
        setVisible(false);
    }

    public void release() {
        dismiss();
        // Removes the watcher from the editor given to setEditText; an editor passed only to
        // addTextWatcher keeps it.
        if (editText != null) editText.removeTextChangedListener(this);
        editText = null;
    }
}
