/*
 * Shows the friend list for choosing one friend, with a search bar that opens a ContactPicker over
 * the content. Callers configure the screen through Launcher, which stores itself in the static
 * launcher field before starting the activity; onCreate reads the title from it. Every pick,
 * whether from the list or the picker, goes through forwardRecipient to the launcher's callback. A
 * false return closes the screen, and a true return keeps it open.
 */
package com.beltadex.ant.ui.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

import app.listener.FriendSelectListener;
import app.picker.ContactPicker;
import app.picker.config.ContactPickerConfig;
import app.picker.config.ContactPickerListener;
import app.ui.contacts.FriendListAdapter;
import com.beltadex.ant.util.DebugFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单选业务：
 * 1，点击选择后回调的接口，方便不同业务之间的处理
 * 2，选择后的view操作
 */

public class SelectSingleFriendActivity extends PassphraseRequiredActionBarActivity {

    public FriendListAdapter friendAdapter;
    /**
     * Non-null while the picker overlay is shown; onClear resets it.
     */
    public ContactPicker picker;
    /**
     * Settings reach the activity through this static field, not the Intent, so a second start
     * overwrites a pending one. It is cleared in onDestroy once the screen finishes, and kept when
     * the screen is only recreated (a rotation).
     */
    public static Launcher launcher;
    public LinearLayout contentLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_select_single_friend);

        contentLayout = (LinearLayout)findViewById(R.id.content_root_layout);
        ImmersiveTitleBar titleBar = (ImmersiveTitleBar) contentLayout.findViewById(R.id.titlebar);
        // With no launcher or a zero titleRes, the default select_friend title is used.
        titleBar.setTitle((launcher != null && launcher.titleRes != 0) ? launcher.titleRes : R.string.select_friend);
        titleBar.setBackClickListener(view -> finish());

        View searchView = contentLayout.findViewById(R.id.search_bar);

        searchView.setOnClickListener(v -> showPicker(v));

        //好友列表
        friendAdapter = new FriendListAdapter(this);
        friendAdapter.setOnRecipientClickListener(new FriendSelectListener() {
            @Override
            public void onRecipientClick(Recipient friend) {
                forwardRecipient(friend);
            }

            @Override
            public void onRecipientLongClick(Recipient friend) {

            }
        });
        // The list is sized to DebugFlags.screenWidth wide and fills the height.
        LinearLayout.LayoutParams friendLp = new LinearLayout.LayoutParams(DebugFlags.screenWidth,LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(friendAdapter.getView(),friendLp);

        // The listener removes itself first, so the refresh runs only once, after the first layout
        // pass.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                friendAdapter.refresh();
            }
        });
    }

    @Override
    public void onDestroy() {
        if(launcher != null && isFinishing()){
            launcher.titleRes = 0;
            launcher.callback = null;
            launcher = null;
        }
        super.onDestroy();
    }

    private void showPicker(View v){
        // Each search tap creates a new picker with four columns, wired to selectionListener.
        ContactPickerConfig config = new ContactPickerConfig().setColumnCount(4).setListener(selectionListener);
        picker = new ContactPicker(this,config);
        FrameLayout.LayoutParams pickerLp = new FrameLayout.LayoutParams(DebugFlags.screenWidth,FrameLayout.LayoutParams.MATCH_PARENT);
        getContentRootLayout().addView(picker.getView(), pickerLp);
    }

    @Override
    public void onBackPressed() {
        // Back dismisses an open picker instead of leaving; the field goes null only when the
        // picker calls onClear.
        if(picker != null){
            picker.dismiss();
        }else{
            super.onBackPressed();
        }
    }

    public ContactPickerListener selectionListener = new ContactPickerListener() {

        @Override
        public void onSelected(Recipient recipient) {
            forwardRecipient(recipient);
        }

        @Override
        public void onUnselected(Recipient recipient) {

        }

        @Override
        public void onClear() {
            picker = null;
        }
    };

    /**
     * 将选中的好友回调给调用方，回调返回false时关闭页面
     */

    public final void forwardRecipient(Recipient friend){
        List<String> numbers = new ArrayList<>();
        final String IdentifyKey = friend.getAddress().getId();
        numbers.add(IdentifyKey);
        // Without a launcher or callback, a pick does nothing and the screen stays open.
        if(launcher != null && launcher.callback != null
                && !launcher.callback.onFriendsPicked(this, Arrays.asList(friend))){
            finish();
        }
    }

    public static class Launcher {

        public int titleRes;
        public SelectionCallback callback;

        public Launcher withTitle(@StringRes int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Launcher withCallback(SelectionCallback callback){
            this.callback = callback;
            return this;
        }

        //可传入 Activity 或 Fragment
        public void start(Object target) {
            // The static field is set before starting; for a target that is neither an Activity
            // nor a Fragment, it is set but nothing starts.
            launcher = this;
            if(target instanceof Activity){
                Activity activity = (Activity)target;
                Intent i = new Intent(activity,SelectSingleFriendActivity.class);
                activity.startActivity(i);
            }else if(target instanceof Fragment){
                Fragment fragment = (Fragment)target;
                Context ctx = fragment.getContext();
                Intent i = new Intent(ctx,SelectSingleFriendActivity.class);
                fragment.startActivity(i);
            }
        }
    }

    public interface SelectionCallback {
        /**
         * Return false to have the picker screen close itself; return true to keep it open.
         */
        boolean onFriendsPicked(Activity activity,List<Recipient> friends);
    }
}
