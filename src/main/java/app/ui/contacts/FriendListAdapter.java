/*
 * Builds the contacts list view in its constructor and acts as that list's RecyclerView adapter.
 * refresh() reads the friends from the recipient database on a shared background thread and orders
 * them with sortByLetter. It then swaps them in on the main thread, where the rows and the empty
 * note change together. Each row hands taps to whichever listener is set at tap time, and binding
 * tells the row where its run of one letter starts and ends.
 */
package app.ui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.widget.itemView.FriendItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.listener.FriendSelectListener;

/**
 * A friends list a screen can hold: the account's friends from the recipient table, sorted by first
 * letter with a heading per letter (the contacts tab's rows), or a note when there are none.
 * getView() is the list to add to the screen; refresh() (re)loads it; taps go to the listener.
 */
public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so every adapter shares this one thread. Loads run one at a time in call order and
     * post their results in that order, so the last refresh called is the one left showing.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private final Context context;
    private final View view;
    private final View emptyView;
    /**
     * Only ever replaced whole, on the main thread. It starts empty, so getItemCount is 0 until
     * the first refresh lands.
     */
    private List<Recipient> friends = Collections.emptyList();
    private FriendSelectListener listener;

    public FriendListAdapter(Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.fragment_contactors, null, false);
        RecyclerView list = view.findViewById(R.id.contactors_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(this);
        emptyView = view.findViewById(R.id.contactors_empty);
    }

    public View getView() {
        return view;
    }

    public void setOnRecipientClickListener(FriendSelectListener listener) {
        this.listener = listener;
    }

    /** Reloads the friends off the main thread and shows them. */
    public void refresh() {
        Context appContext = context.getApplicationContext();
        LOADER.execute(() -> {
            List<Recipient> loaded = sortByLetter(DatabaseFactory.getRecipientDatabase(appContext).getFriends());
            // Posting to the view moves the swap onto the main thread, where RecyclerView reads
            // friends.
            view.post(() -> {
                friends = loaded;
                notifyDataSetChanged();
                emptyView.setVisibility(loaded.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    /** A copy of the friends, each given its letter (A–Z, or "#"), sorted by letter then name ("#" last). */
    public static List<Recipient> sortByLetter(List<Recipient> friends) {
        List<Recipient> sorted = new ArrayList<>(friends);
        // The letter is set on the Recipient objects themselves, not on copies, so other holders
        // of these objects see it too.
        for (Recipient friend : sorted) {
            friend.setLetter(letterOf(friend.getName()));
        }
        Collections.sort(sorted, (a, b) -> {
            // "#" sorts as "~", which comes after "Z", so names without a Latin first letter go
            // last. String.valueOf turns a null name into the text "null" for the name order.
            int byLetter = sortKey(a.getLetter()).compareTo(sortKey(b.getLetter()));
            return byLetter != 0 ? byLetter : String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
        });
        return sorted;
    }

    private static String letterOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        // Uses the first UTF-16 char, upper-cased. "alice" gives "A"; "émile" gives "É" and so
        // "#"; a Chinese name gives "#".
        String first = name.substring(0, 1).toUpperCase(Locale.ROOT);
        return first.matches("[A-Z]") ? first : "#";
    }

    private static String sortKey(String letter) {
        return "#".equals(letter) ? "~" : String.valueOf(letter);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FriendItemView item = new FriendItemView(parent.getContext());
        item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // The listener reads item.recipient at tap time, so a recycled row reports the friend it
        // shows now. The null check covers a tap before any bind.
        item.setOnClickListener(v -> {
            if (listener != null && item.recipient != null) {
                listener.onRecipientClick(item.recipient);
            }
        });
        item.setOnLongClickListener(v -> {
            if (listener != null && item.recipient != null) {
                listener.onRecipientLongClick(item.recipient);
            }
            return true;
        });
        return new RecyclerView.ViewHolder(item) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Recipient friend = friends.get(position);
        // Sections come from the neighbouring letters. With letters A, A, B, row 0 starts a
        // section and passes true last, since row 1 shares its letter; row 1 ends the section and
        // passes false.
        boolean startsSection = position == 0 || !TextUtils.equals(friends.get(position - 1).getLetter(), friend.getLetter());
        boolean endsSection = position == friends.size() - 1 || !TextUtils.equals(friends.get(position + 1).getLetter(), friend.getLetter());
        ((FriendItemView) holder.itemView).bind(friend, startsSection, position, !endsSection);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }
}
