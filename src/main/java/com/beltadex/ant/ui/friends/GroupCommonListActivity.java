/*
 * Lists, in a plain ListView built in code, the groups named in the CommonGroup extra, showing
 * each group's local name when this device's group database has one.
 */
package com.beltadex.ant.ui.friends;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.database.DatabaseFactory;

import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.internal.push.CommonGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups the user shares with a friend (extra "GROUP_COMMON"), by their names where this
 * device has the group.
 */
public class GroupCommonListActivity extends PassphraseRequiredActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        // A missing extra or a null id list leaves the list empty rather than failing.
        CommonGroup common = (CommonGroup) getIntent().getSerializableExtra("GROUP_COMMON");
        List<String> names = new ArrayList<>();
        if (common != null && common.getGroupInfos() != null) {
            for (String groupId : common.getGroupInfos()) {
                Optional<app.main.core.database.model.GroupRecord> group = DatabaseFactory.getGroupDatabase(this).getGroup(groupId);
                // Falls back to the raw group id when the group is not stored locally or has no
                // name.
                names.add(group.isPresent() && group.get().getGroupName() != null ? group.get().getGroupName() : groupId);
            }
        }
        // No layout resource: the ListView itself becomes the content view.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }
}
