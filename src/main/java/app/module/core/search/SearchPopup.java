/*
 * Inflates a search overlay whose text field drives a live lookup through the SearchConfig's
 * callback. Each text change clears both the recipient list and the names adapter, then refills
 * them for a non-blank query, so a recipient and its name always sit at the same index. Tapping a
 * row passes that recipient to onRecipientClick. Cancel and dismiss detach the view from its
 * parent and call onClose. The caller adds getView() to its own layout.
 */
package app.module.core.search;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.beltadex.ant.R;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.recipients.Recipient;

import java.util.ArrayList;
import java.util.List;

import app.module.core.search.model.SearchConfig;

/**
 * A search laid over a screen: a query field and what the screen finds for it; tapping a result
 * tells the screen, closing tells it too.
 */
public class SearchPopup {

    private final SearchConfig config;
    private final View view;
    private final List<Recipient> results = new ArrayList<>();

    public SearchPopup(Activity activity, SearchConfig config) {
        this.config = config;
        // The view is inflated with no parent, so it takes its layout parameters from whatever
        // container the caller adds it to.
        this.view = activity.getLayoutInflater().inflate(R.layout.popup_search, null);
        EditText query = view.findViewById(R.id.search_input);
        ListView list = view.findViewById(R.id.search_results);
        ArrayAdapter<String> names = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        list.setAdapter(names);
        query.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                results.clear();
                names.clear();
                String text = s.toString().trim();
                if (!text.isEmpty()) {
                    // A blank or all-space query never calls search and leaves both lists empty.
                    results.addAll(config.getCallback().search(text, config.getSearchType()).getRecipients());
                }
                for (Recipient recipient : results) names.add(recipient.getName());
            }
        });
        // The row position indexes results directly because the names were added in the same
        // order.
        list.setOnItemClickListener((parent, row, position, id) -> config.getCallback().onRecipientClick(results.get(position)));
        view.findViewById(R.id.search_cancel).setOnClickListener(v -> dismiss());
    }

    public View getView() {
        return view;
    }

    /** Closes the overlay. */
    public void dismiss() {
        // The view is removed only when it is attached to a ViewGroup, but onClose is called
        // either way.
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        config.getCallback().onClose();
    }
}
