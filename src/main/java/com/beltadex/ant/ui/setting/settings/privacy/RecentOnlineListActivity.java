/*
 * Shows one of the account's two last-online lists, fetched from the server, as contact names on a
 * screen built in code. onCreate lays out a title, an edit row and a list, registers on the event
 * bus and calls loadList. loadList fetches the settings off the main thread, caches them, copies
 * the chosen list's numbers into numbers and refills the adapter with names. editList hands those
 * numbers to the selection screen, and any RefreshEvent runs loadList again. type fixes which list
 * is shown for the whole life of the screen.
 */
package com.beltadex.ant.ui.setting.settings.privacy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.events.RefreshEvent;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.event.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.internal.push.SetingList;

import java.util.ArrayList;
import java.util.List;

/**
 * Who always sees my last online time (RECENT_ONLINE_TYPE 1, the allow-list) or never does (2,
 * the deny-list), as the server keeps it. "Edit" picks the list's contacts in
 * MemberSelectionActivity, the current ones ticked already; the list loads again once it is saved.
 */
public class RecentOnlineListActivity extends PassphraseRequiredActionBarActivity {

    /**
     * 1 picks the allow-list and any other value the deny-list; it is read once from the intent
     * and defaults to 1.
     */
    private int                   type;
    /**
     * The raw numbers of the shown list, in the server's order; row i of adapter is the name for
     * entry i here, and editList sends these on.
     */
    private final List<String>    numbers = new ArrayList<>();
    private ArrayAdapter<String>  adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);
        type = getIntent().getIntExtra("RECENT_ONLINE_TYPE", 1);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(type == 1 ? R.string.last_online_allow_list : R.string.last_online_deny_list);
        title.setPadding(48, 32, 48, 32);
        layout.addView(title);
        TextView edit = new TextView(this);
        edit.setId(R.id.recent_online_edit);
        edit.setText(R.string.last_online_select_members);
        edit.setPadding(48, 32, 48, 32);
        edit.setOnClickListener(v -> editList());
        layout.addView(edit);
        ListView list = new ListView(this);
        list.setId(R.id.recent_online_list);
        // Starts empty; rows arrive only after loadList succeeds.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        layout.addView(list);
        setContentView(layout);

        // From here until onDestroy, every RefreshEvent reloads the list from the server.
        EventBusUtils.register(this);
        loadList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        loadList();
    }

    private void editList() {
        // The current numbers go as one comma-joined string plus their count, e.g. [a, b] gives
        // "a,b" and 2; an empty list gives "" and 0.
        Intent intent = new Intent(this, MemberSelectionActivity.class)
                .putExtra("Type", type)
                .putExtra("EXTRA_EXCLUDE_USER", TextUtils.join(",", numbers))
                .putExtra("EXTRA_EXCLUDE_USER_NUM", numbers.size());
        startActivity(intent);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadList() {
        new AsyncTask<Void, Void, SetingList>() {
            @Override
            protected SetingList doInBackground(Void... voids) {
                try {
                    // Runs on the pool thread; the fetched settings are saved locally before the
                    // UI sees them.
                    SetingList settings = AccountManagerFactory.createManager(RecentOnlineListActivity.this).getSetingList();
                    PreferenceUtil.saveSettingList(RecentOnlineListActivity.this, settings);
                    return settings;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SetingList settings) {
                // On failure the old rows and numbers stay as they were.
                if (settings == null) {
                    ToastUtil.showToast(RecentOnlineListActivity.this, R.string.network_failed);
                    return;
                }
                // The list is replaced whole rather than merged, so entries removed on the server
                // disappear here too.
                numbers.clear();
                numbers.addAll(type == 1 ? settings.getWhiteList() : settings.getBlackList());
                List<String> names = new ArrayList<>();
                for (String number : numbers) {
                    // Each number becomes a recipient's short display string, so the rows hold
                    // names, not numbers.
                    names.add(Recipient.from(RecentOnlineListActivity.this, Address.fromSerialized(number), true).toShortString());
                }
                adapter.clear();
                adapter.addAll(names);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
