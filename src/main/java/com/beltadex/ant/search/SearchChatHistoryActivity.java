package com.beltadex.ant.search;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/** Search in the history of one conversation. */
public class SearchChatHistoryActivity extends AppCompatActivity {

    public static void start(Context context, long threadId, String address) {
        Intent intent = new Intent(context, SearchChatHistoryActivity.class)
                .putExtra("thread_id", threadId)
                .putExtra("address", address);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // the search screen is not part of this build's manifest
        }
    }
}
