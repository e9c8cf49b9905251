package com.beltadex.ant.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.recipients.Recipient;

import java.util.ArrayList;
import java.util.List;

/**
 * Whom a group message could not be sent to: the members in SEND_FAILED_LIST_EXTRA (their numbers,
 * comma-separated), or, when the message failed as a whole, every other member of the group
 * (GROUP_ID_EXTRA). MESSAGE_ID_EXTRA and MESSAGE_TYPE_EXTRA name the message.
 */
public class MessageSendFailedActivity extends PassphraseRequiredActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState, boolean ready) {
        setTitle(R.string.message_action_failure_info);
        String failed = getIntent().getStringExtra("SEND_FAILED_LIST_EXTRA");
        List<Recipient> recipients = new ArrayList<>();
        if (TextUtils.isEmpty(failed)) {
            recipients.addAll(DatabaseFactory.getGroupDatabase(this).getGroupMembers(getIntent().getStringExtra("GROUP_ID_EXTRA"), false));
        } else {
            for (String number : failed.split(",")) {
                if (!number.trim().isEmpty()) recipients.add(Recipient.from(this, Address.fromSerialized(number.trim()), false));
            }
        }
        List<String> names = new ArrayList<>();
        for (Recipient recipient : recipients) names.add(recipient.toShortString());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }
}
