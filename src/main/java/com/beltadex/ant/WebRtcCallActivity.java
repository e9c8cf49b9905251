package com.beltadex.ant;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The call screen. Calls need the device's audio and WebRTC, which this build does not have, so
 * this is a plain stand-in: it says which kind of call was asked for (EXTRA_IS_VIDEO_CALL 1 is a
 * video call) and closes on "End call". A call to someone who is no longer a friend
 * (not_friend_hangup) says so and ends at once.
 */
public class WebRtcCallActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean video = getIntent().getIntExtra("EXTRA_IS_VIDEO_CALL", 0) == 1;
        boolean notFriend = getIntent().getBooleanExtra("not_friend_hangup", false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        TextView status = new TextView(this);
        status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        status.setGravity(Gravity.CENTER);
        status.setText(notFriend ? R.string.call_not_friend_hangup
                : video ? R.string.call_record_video_call : R.string.call_record_voice_call);
        root.addView(status);

        Button end = new Button(this);
        end.setText(R.string.call_end);
        end.setOnClickListener(v -> finish());
        root.addView(end);

        setContentView(root);
        if (notFriend) {
            finish();
        }
    }
}
