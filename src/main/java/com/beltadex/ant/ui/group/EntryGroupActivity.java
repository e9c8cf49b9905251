/*
 * Shows a list of friend requests through FriendRequestAdapter inside a toolbar screen, with a
 * back button that finishes the activity. The adapter is bound to a list created empty in
 * initViews, and nothing in this activity adds to that list.
 */
package com.beltadex.ant.ui.group;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;

import app.messenger.core.ui.contacts.adapter.FriendRequestAdapter;
import com.beltadex.ant.util.ActivityLifecycleHelper;

import java.util.ArrayList;

import org.whispersystems.signalservice.internal.push.AddFriendRequestData;

@Deprecated
public class EntryGroupActivity  extends PassphraseRequiredActionBarActivity {

    private ImageView backButton;
    private ListView listView;

    private FriendRequestAdapter adapter;
    /**
     * Passed to the adapter by reference in initViews; it starts empty.
     */
    private ArrayList<AddFriendRequestData> requests;

    private final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();

    @Override
    public void onPreCreate() {
        lifecycleHelper.onCreate(EntryGroupActivity.this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.fragment_conversation_groups_new);

        initViews();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.onResume(EntryGroupActivity.this);
    }

    private void onBackButtonClick(View view) {
        finish();
    }

    private void initListeners() {
        backButton.setOnClickListener((view) -> {
            onBackButtonClick(view);
        });
    }

    private void initViews() {
        // The layout's toolbar becomes the action bar before the views inside it are looked up.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        backButton = findViewById(R.id.action_button_back);
        listView = findViewById(R.id.list_view);

        requests = new ArrayList<>();
        adapter = new FriendRequestAdapter(this);
        // The adapter gets the list before it is attached to the ListView, so the first layout
        // pass already has its data source.
        adapter.setData(requests);

        listView.setAdapter(adapter);
    }

}
