/*
 * Displays one friend request row, with an avatar, a name and the first verification message, plus
 * accept and reject buttons. setUser must run before either button is pressed, because
 * respondToRequest reads the stored request. Accepting calls the server's responseAddFriend with
 * status 1, then sends a localized acceptance text to the requester. Rejecting sends only a JSON
 * message that carries the local number, profile name and status 2. Both paths end by broadcasting
 * "BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE" through LocalBroadcastManager.
 */
package com.beltadex.ant.ui.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.recipients.Recipient;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import app.ant.core.sms.MessageSender;
import lib.im.app.sms.OutgoingMessage;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.whispersystems.signalservice.internal.push.AddFriendRequestData;
import org.whispersystems.signalservice.internal.push.User;

public class EntryGroupItemView extends RelativeLayout {

    private ImageView avatarView;
    private TextView nameView;
    private TextView verifyMessageView;
    private TextView acceptButton;
    private TextView rejectButton;

    /**
     * Null until setUser runs; respondToRequest uses its number.
     */
    private AddFriendRequestData friendUser;

    public EntryGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EntryGroupItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews(){
        // Inflating with this view as root attaches the row's children directly under this
        // RelativeLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.item_friend_entry, this);

        avatarView = findViewById(R.id.avatar_view);
        nameView = findViewById(R.id.name_view);
        verifyMessageView = findViewById(R.id.verify_message_view);
        acceptButton = findViewById(R.id.accept);
        rejectButton = findViewById(R.id.reject);

        acceptButton.setText(R.string.accept);
        acceptButton.setOnClickListener(view -> {
            onAcceptClick(view);
        });
        rejectButton.setOnClickListener(view -> {
            onRejectClick(view);
        });
    }

    private void onAcceptClick(View view) {
        // Status 1 means accept here and is sent to the server. The reject button passes 2.
        respondToRequest(1);

    }

    private void onRejectClick(View view) {
        respondToRequest(2);
    }

    @SuppressLint("StaticFieldLeak")
    public void respondToRequest(int status) {
        new AsyncTask<Void, Void, Pair<String, User >>() {

            @Override
            protected @Nullable Pair<String, User > doInBackground(Void... voids) {
                Recipient recipient = Recipient.from(getContext(), Address.fromExternal(getContext(), friendUser.getNumber()), true);
                String name= PreferenceUtil.getProfileName(getContext());
                // Runs the local number through Address so the serialized form is what goes into
                // the JSON.
                String myNumber = Address.fromSerialized(PreferenceUtil.getLocalNumber(getContext())).serialize();
                // Built for both statuses but sent only on the reject path. A JSONException is
                // only printed, leaving whatever keys were already put.
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("number", myNumber);
                    jsonObject.put("name", name);
                    jsonObject.put("status", status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Pair<String, User > ret = null;
                try {
                    if(status==1){
                        // The server call comes first. If it throws, no acceptance message is sent
                        // and ret stays null.
                        AccountManagerFactory.createManager(getContext()).responseAddFriend(friendUser.getNumber(), status);
                        OutgoingMessage outgoingMessage = new OutgoingMessage(recipient, getContext().getString(R.string.had_accepted_add_friend), -1L, -1, 4);
                        MessageSender.send(getContext(), outgoingMessage, -1,false, null, 0);
                    }
                    else{
                        // The reject path never calls the server's responseAddFriend. The status
                        // reaches the requester only inside this message, which also differs from
                        // the accept path in the final MessageSender argument, 7 instead of 0.
                        OutgoingMessage outgoingMessage = new OutgoingMessage(recipient, jsonObject.toString(), -1L, -1, 4);
                        MessageSender.send(getContext(), outgoingMessage, -1, false, null, 7);
                    }
                    // A non-null pair with null members marks success. Any exception leaves ret
                    // null, and that is what onPostExecute checks.
                    ret = new Pair<>(null,null);

                } catch (Exception e) {
                    LogUtil.warn("StickyLayoutManager", "Error during account registration", e);
                }
                return ret;
            }

            @Override
            protected void onPostExecute(@Nullable Pair<String, User > pair) {
                // Only a null result shows the error toast. The broadcast below is sent whether or
                // not the request succeeded.
                if (pair == null) {
                    ToastUtil.showToast(getContext(), R.string.operation_error_try_later);
                }
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE"));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setUser(AddFriendRequestData addFriendRequestData){
        friendUser = addFriendRequestData;

        // Reads the first verification message, so the request must carry at least one; an empty
        // list throws here.
        verifyMessageView.setText(addFriendRequestData.getVerifyMessages().get(0));
        nameView.setText(addFriendRequestData.getName());
    }
}
