/*
 * Lets the user tick friends to add to the group given by EXTRA_GROUP_ID. onCreate fills
 * candidates and the list's names in the same order, skipping friends whose address appears whole
 * in EXTRA_EXCLUDE_USER, so a checked list position is also a candidates index. addChecked sends
 * the ticked members to the server on a background thread, then fetches the group again and stores
 * it locally; success closes the screen with RESULT_OK, while a failure shows a toast and keeps it
 * open.
 */
package com.beltadex.ant.ui.friends;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.ToastUtil;

import org.whispersystems.signalservice.api.push.exceptions.AddPersonnelLimitException;
import org.whispersystems.signalservice.api.push.exceptions.PermissionDeniedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import shared.app.core.group.GroupCreationHelper;

/**
 * Adds friends to a group: the friends not in it yet (EXTRA_EXCLUDE_USER holds the members'
 * addresses) are listed to be ticked; confirming adds them on the server and to the group kept
 * here, and the screen closes with RESULT_OK.
 */
public class GroupMemberSelectionActivity extends PassphraseRequiredActionBarActivity {

    /**
     * Same order as the adapter's names; addChecked relies on index i meaning the same friend in
     * both.
     */
    private final List<Recipient> candidates = new ArrayList<>();
    private ListView list;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_group_member_selection);
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        String excluded = getIntent().getStringExtra("EXTRA_EXCLUDE_USER");
        List<String> names = new ArrayList<>();
        for (Recipient friend : DatabaseFactory.getRecipientDatabase(this).getFriends()) {
            // A null EXTRA_EXCLUDE_USER excludes nobody.
            if (excluded != null && containsAddress(excluded, friend.getAddress().serialize())) continue;
            candidates.add(friend);
            names.add(friend.getName());
        }
        list = findViewById(R.id.member_list_view);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        findViewById(R.id.confirm_button).setOnClickListener(v -> addChecked());
    }

    /** Whether the address stands whole in the text, not as part of a longer number. */
    public static boolean containsAddress(String addresses, String address) {
        // Pattern.quote makes a leading plus literal, and the lookarounds forbid a word character
        // or plus on either side. Example: in "+123,+1234", "+123" matches at the start because a
        // comma follows, while "+12" does not match, since a digit always follows it.
        return Pattern.compile("(?<![\\w+])" + Pattern.quote(address) + "(?![\\w+])").matcher(addresses).find();
    }

    @SuppressLint("StaticFieldLeak")
    private void addChecked() {
        List<Map<String, String>> members = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < candidates.size(); i++) {
            // Unset positions read as false, so untouched rows are skipped.
            if (!checked.get(i)) continue;
            Map<String, String> member = new HashMap<>();
            member.put("groupId", groupId);
            // Each member is a map with the group id and the friend's serialized address as
            // number.
            member.put("number", candidates.get(i).getAddress().serialize());
            members.add(member);
        }
        // Nothing ticked: no request is made and the screen stays open.
        if (members.isEmpty()) return;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    AccountManagerFactory.get(GroupMemberSelectionActivity.this).addGroupMember(members);
                    // The group is fetched again after the add and stored locally, so the local
                    // copy is the server's version after the add; an IOException here reports
                    // connected_failed even though the add call already returned.
                    GroupCreationHelper.store(GroupMemberSelectionActivity.this,
                            AccountManagerFactory.get(GroupMemberSelectionActivity.this).getGroup(groupId));
                    // 0 marks success; every other return is a string resource id for the toast.
                    return 0;
                } catch (AddPersonnelLimitException e) {
                    return R.string.join_group_full;
                } catch (PermissionDeniedException e) {
                    return R.string.permission_denied;
                } catch (IOException e) {
                    return R.string.connected_failed;
                }
            }

            @Override
            protected void onPostExecute(Integer message) {
                if (message != 0) {
                    ToastUtil.showToast(GroupMemberSelectionActivity.this, message);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
