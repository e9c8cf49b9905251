/*
 * Lets the user tick several friends, either to start a new group or to add them to an existing
 * group named by an intent extra. onCreate reads the extras, then builds the list, search header
 * and letter side bar, and loads friends on an io thread. That load flags friends already in the
 * group and sorts everyone by the pinyin initial of their name. The adapter reports picks back
 * through the SelectionListener callbacks, which keep the count text and confirm button in step.
 * On confirm, the chosen numbers, minus the local user's, either open CreateGroupActivity or are
 * sent to the server, after which the group's members are refetched and stored locally.
 */
package com.beltadex.ant.ui.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.RecipientDatabase;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.group.CreateGroupActivity;
import com.beltadex.ant.ui.view.letterView.ZzLetterSideBar;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;
import com.beltadex.ant.widget.ClearEditTextView;

import app.database.ContactNameResolver;
import com.beltadex.ant.database.DatabaseFactory;
import app.common.core.database.GroupDatabase;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.push.AccountManagerFactory;
import app.ui.contacts.adapter.FriendSelectionAdapter;
import com.beltadex.ant.ui.pinyin.PinyinFormat;
import com.beltadex.ant.ui.pinyin.PinyinHelper;
import com.beltadex.ant.ui.pinyin.PinyinLetterComparator;
import com.beltadex.ant.ui.view.letterView.LetterSideBarListener;
import app.ui.widget.dialog.NoticeDialogBuilder;
import com.beltadex.ant.components.input.text.SimpleTextWatcher;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.comparator.RecipientLetterComparator;
import com.beltadex.ant.util.rx.ResultObserver;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.AddPersonnelLimitException;
import org.whispersystems.signalservice.api.push.exceptions.PermissionDeniedException;
import org.whispersystems.signalservice.api.push.exceptions.RejectJoinGroupException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.api.util.MarkTimeUtils;
import org.whispersystems.signalservice.internal.push.AddGroupInfo;

/**
 * 多选业务：
 * 1，点击选择
 * 2，选择后的view
 */
@Deprecated
public class SelectMoreFriendActivity extends PassphraseRequiredActionBarActivity implements FriendSelectionAdapter.SelectionListener {
    public static final String TAG = SelectMoreFriendActivity.class.getSimpleName();

    public ImageView backButton;
    public LinearLayout emptyView;
    public ListView listView;
    public FriendSelectionAdapter adapter;
    public TextView confirmButton;
    public TextView countText;
    public ClearEditTextView searchEdit;
    public ZzLetterSideBar letterSideBar;
    public TextView overlayText;

    public Filter filter;
    public BroadcastReceiver friendReceiver;
    public Context context;

    public String groupId;

    /**
     * When true, confirm sends the selection to the server as new members of groupId instead of
     * opening group creation.
     */
    public boolean fromMemberAdd = false;
    /**
     * Plain text searched for whole numbers in loadFriendList, so it must be non-null before
     * the first load.
     */
    public String excludeUsers;//需要排除的用户列表
    /**
     * Added to every displayed count, so with the default of 1 and nothing picked the text reads
     * 1/maxMembers.
     */
    public int excludeUserNum;//需要排除的用户数量（单聊也为1个）
    /**
     * Also passed to the adapter, and it forces excludeUsers to empty in onCreate.
     */
    public boolean createGroup = false;//是否是创建群

    /**
     * Read from the group record. Type 1 allows 500 members and any other type 100, and type 0
     * picks a different limit message in onLimitReached.
     */
    public int groupType = 1;
    /**
     * Stays 500 when no group id is passed, for example when creating a group.
     */
    public int maxMembers = 500;

    public SignalServiceAccountManager accountManager;

    @Override
    public void onPreCreate() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        LogUtil.info(TAG,"onCreate");
        context = this;
        setContentView(R.layout.activity_select_more_friend);
        EventBusUtils.register(this);
        // Used only by addMembers for the add and member-list requests.
        accountManager = AccountManagerFactory.createAccountManager(this);
        registerFriendReceiver();
        excludeUsers = getIntent().getStringExtra("EXTRA_EXCLUDE_USER");//已经在群组里面的用户
        excludeUserNum = getIntent().getIntExtra("EXTRA_EXCLUDE_USER_NUM", 1);
        fromMemberAdd = getIntent().getBooleanExtra("EXTRA_COME_FROM_MEMBER_ADD",false);
        createGroup = getIntent().getBooleanExtra("EXTRA_CREATE_GROUP",false);
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        // get() on the returned record assumes the group exists locally whenever a group id is
        // passed.
        if(groupId != null){
            GroupDatabase.GroupRecord groupRecord
                    = DatabaseFactory.getGroupDatabase(this).getGroupRecord(groupId).get();
            groupType = groupRecord.getType();
            maxMembers = groupType == 1? 500 : 100;
        }
        // A new group starts with nobody excluded, even if the caller passed a list, so no friend
        // is flagged as already in the group.
        if(excludeUsers == null || createGroup) {
            excludeUsers = "";
        }
        LogUtil.info(TAG, "excludeUsers:" + excludeUsers);

        // initViews must run first, because bindListeners and loadFriendList use the views and
        // adapter it creates.
        initViews();
        bindListeners();
        loadFriendList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(friendReceiver);
    }

    public final void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.empty_list_header);
        listView = (ListView) findViewById(R.id.listview);
        backButton = (ImageView) findViewById(R.id.back);
        confirmButton = (TextView) findViewById(R.id.confirm_clear);
        countText = (TextView) findViewById(R.id.count_text);
        overlayText = (TextView) findViewById(R.id.overlay_text);
        letterSideBar = (ZzLetterSideBar)findViewById(R.id.letter_side_bar);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new FriendSelectionAdapter(context);
        adapter.setSelectionListener(this);//回调
        adapter.setCreateGroupMode(createGroup);
        View headerView = getLayoutInflater().inflate(R.layout.item_search_header,listView,false);
        searchEdit = (ClearEditTextView)headerView.findViewById(R.id.search);

        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        // Both listener callbacks are empty, so touching the bar adds nothing here beyond what
        // attach sets up itself.
        letterSideBar.attach(listView, adapter, overlayText,new LetterSideBarListener() {
            @Override
            public void onTouchUp() {

            }

            @Override
            public void onLetterChanged(String letter,int position) {

            }
        });
        // The adapter's filter is fetched once and reused for every keystroke.
        filter = adapter.getFilter();

        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Text made only of spaces counts as empty: the side bar comes back and the filter
                // gets an empty string.
                String content = s.toString().trim();
                if(content.isEmpty()){
                    letterSideBar.setVisibility(View.VISIBLE);
                }else{
                    letterSideBar.setVisibility(View.GONE);
                }
                filter.filter(content);
            }
        });
        //避免在ListView滑动的时候出现键盘，给用户一个比较好的体验
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still handle the touch and scroll normally after
                // the keyboard is hidden.
                DensityUtil2.hideKeyboard(v);
                return false;
            }
        });
    }

    @Override
    public void onLimitReached() {
        // Group type 0 uses group_member_exceeded and every other type uses
        // int_group_member_exceeded, both formatted with maxMembers, for example 100.
        boolean isAntGroup = groupType == 0;
        ToastUtil.showToast(this,String.format(getString(isAntGroup? R.string.group_member_exceeded : R.string.int_group_member_exceeded), maxMembers));
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.info(TAG,"onResume");

    }

    public final void bindListeners() {
            backButton.setOnClickListener(view -> onBackClick(view));
            // Confirm stays disabled until onSelectionCountChanged reports at least one pick.
            confirmButton.setEnabled(false);
            confirmButton.setOnClickListener(view -> onConfirmClick(view));
    }

    /**
     * 主动退出
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Focus is cleared and the keyboard hidden before the activity's normal back handling
        // runs.
        searchEdit.clearFocus();
        DensityUtil2.hideKeyboard(countText);
        super.onBackPressed();
    }

    /**
     * 点击确认
     */
    private void onConfirmClick(View view) {
        if(adapter == null)return;
        // Clearing the search runs afterTextChanged with empty text, which resets the filter and
        // shows the side bar again.
        searchEdit.setText("");
        final List<Recipient> members = adapter.getSelectedRecipients();
        // With nothing selected the method stops here, after the search has already been cleared.
        if(members.size() == 0)return;
        //提取number
        ArrayList<String> memberNumbers = new ArrayList<>();
        for(Recipient member : members){
            // The local user's own number is dropped, so it never reaches group creation or the
            // add request.
            if(!TextUtils.equals(PreferenceUtil.getLocalNumber(this),member.getAddress().getId())){
                memberNumbers.add(member.getAddress().getId());
            }
        }
        if(fromMemberAdd){//添加其他的群成员
            addMembers(memberNumbers);
        }else{
            CreateGroupActivity.launch(this,memberNumbers);
        }
    }

    /**
     * 加载好友列表，标记已在群内的成员并按首字母排序
     */
    @SuppressLint("CheckResult")
    public final void loadFriendList() {
        // Each call builds and subscribes a new Flowable, so every friend broadcast triggers a
        // full reload from the database.
        Flowable.create((FlowableOnSubscribe<Pair<List<Recipient>, List<String>>>) emitter -> {
            List<Recipient> recipients = DatabaseFactory.getRecipientDatabase(SelectMoreFriendActivity.this).getFriends();
            MarkTimeUtils.addMark("friendList cost");
            boolean selfFound = false;//是否可以找到自己
            Set<String> letters = new HashSet<>();//最后要用到的字母表
            //第一步，可以对返回的集合来条件条件判断
            for (int k = recipients.size() - 1; k >= 0; --k) {
                Recipient current = recipients.get(k);
                String number = current.getAddress().getId();
                // Membership is a whole-number match against the excludeUsers text.
                if (GroupMemberSelectionActivity.containsAddress(excludeUsers, number)) {
                    current.group_alreadyGroupMember = true;
                } else {
                    current.group_alreadyGroupMember = false;
                }
                LogUtil.info(TAG,current.getName() + " group_alreadyGroupMember:" + current.group_alreadyGroupMember );
                if (TextUtils.equals(number, PreferenceUtil.getLocalNumber(SelectMoreFriendActivity.this))){
                    selfFound = true;
                }
            }
            // If the local user isn't a friend, a recipient for the local number is appended and
            // flagged as a member, so the user still appears in the list.
            if (!selfFound) {
                Recipient recipient = Recipient.from(SelectMoreFriendActivity.this, Address.fromSerialized(PreferenceUtil.getLocalNumber(SelectMoreFriendActivity.this)), false);
                recipient.group_alreadyGroupMember = true;
                recipients.add(recipient);
            }
            for (Recipient friend : recipients){
                // The first letter of the name's toneless pinyin becomes the section letter.
                // Anything outside A-Z, including an empty result, digits or symbols, goes under
                // "#"; for example, pinyin starting "zhang" gives "Z", and a name starting "3"
                // gives "#".
                String pinyin = PinyinHelper.convertToPinyinString(friend.getName(), "",PinyinFormat.WITHOUT_TONE);
                String firstChar;
                if (TextUtils.isEmpty(pinyin)) {
                    firstChar = "#";
                } else {
                    firstChar = pinyin.substring(0, 1).toUpperCase();
                }
                if (firstChar.matches("[A-Z]")) {
                    friend.setLetter(firstChar);
                    letters.add(firstChar);
                } else {
                    friend.setLetter("#");
                    letters.add("#");
                }
            }
            // Rows are sorted by letter for the list, while the distinct letters are copied and
            // sorted separately for the side bar.
            Collections.sort(recipients,new RecipientLetterComparator());
            List<String> list = new ArrayList<>(letters);
            Collections.sort(list, new PinyinLetterComparator());
            MarkTimeUtils.addMark("friendList cost");
            emitter.onNext(new Pair<>(recipients, list));
            emitter.onComplete();
        },BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> onFriendsLoaded(pair), error -> {

                });

    }

    private void onFriendsLoaded(Pair<List<Recipient>, List<String>> recipientListPair) throws Exception {
        // With no friends, the empty view shows and the side bar hides, but the adapter still
        // receives the empty list so that stale rows are cleared.
        if (recipientListPair.first().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            letterSideBar.setVisibility(View.GONE);
        } else {
            letterSideBar.setLetters(recipientListPair.second());
            letterSideBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        adapter.setRecipients(recipientListPair.first());
        // Resets the count to the excluded number, as if nothing new were picked.
        updateSelectedCount(excludeUserNum);
    }

    /**
     * 监听好友删除和更新
     */
    public final void registerFriendReceiver(){
        // These action strings must match the senders' strings exactly, spelling included.
        IntentFilter intentFilter = new IntentFilter("BROARCAST_ACTION_USER_FRIEND_DATA_CHANGE");//好友属性改变的广播 包含备注的改变等
        intentFilter.addAction("BROARCAST_ACTION_ON_NEW_ADD_FRIEND_RESULT");//请求加好友的结果
        friendReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Either action reloads the whole list and re-checks membership against
                // excludeUsers.
                loadFriendList();
            }
        };
        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(friendReceiver,intentFilter);
    }

    @Override
    public void onSelectionCountChanged(int selectedNumber) {
        confirmButton.setEnabled(selectedNumber > 0);
        // For example, 3 picks with excludeUserNum 5 shows 8/500.
        updateSelectedCount(selectedNumber + excludeUserNum);//排除掉一些用户的数量
    }

    public final void updateSelectedCount(int selectedNumber) {
        countText.setText(String.format(getString(R.string.selected_member_count),selectedNumber + "/" + maxMembers));
        // The limit is pushed to the adapter on every update, so the adapter's cap follows
        // maxMembers.
        adapter.setMaxCount(maxMembers);
    }

    /**
     * 显示邀请过程中返回结果
     * 点对点的结果：对方拒绝，仅部分成员进群成功
     * @param refusedMembers 被拒绝的成员
     */
    @SuppressLint("StringFormatInvalid")
    public final void showRefusedDialog(final List<String> members, final List<String> refusedMembers, final boolean isGroup) {
        // For groups, refused numbers are shown by profile name; otherwise the raw numbers are
        // shown. Entries are comma-joined, and the trailing comma is cut, so two entries give
        // "a,b".
        StringBuilder sb = new StringBuilder();
        for(String number : refusedMembers){
            if(isGroup){
                final Recipient recipient = Recipient.from(context, Address.fromSerialized(number), false);

                sb.append(recipient.getProfileName());
                sb.append(",");
            }else{
                sb.append(number);
                sb.append(",");
            }

        }
        if(sb.length() > 0){
            sb.deleteCharAt(sb.length() - 1);
        }

        // In the add flow, members has already had the refused numbers removed, so inviting 5 with
        // 2 refused formats the title with 3.
        String title = isGroup? String.format(getString(R.string.refuse_join_group_label),members.size() + "") : getString(R.string.target_private_setting_deny_add_label);

        new NoticeDialogBuilder(this)
                .setTitle(title)
                .setMessage(String.format(getString(R.string.invite_2_group_privacy_setting_deny_label), sb.toString()))
                .build()
                .show(new ResultObserver() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        //如果是群聊 这里直接退出
                        if(isGroup)finish();
                    }
                });
    }

    /**
     * 保存新成员
     */
    public final void saveMembers(final List<String> members) {
        // Members are written only when the group record exists locally.
        if (DatabaseFactory.getGroupDatabase(this).getGroupRecord(groupId).isPresent()) {
            DatabaseFactory.getGroupDatabase(context).updateMembers(groupId, members);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDeleteEvent(EventMessage<String> event) {
        // Only event code 1010 is handled; other codes are ignored.
        if (event.getCode() != 1010) return;
        String number = event.getData();
        //这边要主动的删除adapter中指定的数据 否则会报错
        List<Recipient> recipients = adapter.getSelectedRecipients();
        for(Recipient recipient : recipients){
            if(number.equals(recipient.getAddress().getId())){
                recipients.remove(recipient);
                adapter.notifyDataSetChanged();
                onSelectionCountChanged(adapter.getSelectedRecipients().size());
                break;
            }
        }

    }



    /**
     * 添加群成员那边会用到
     */
    @SuppressLint("StaticFieldLeak")
    public final void addMembers(final List<String> numbers) {
        // A non-admin gets a toast, and the screen closes without sending any request.
        if(!canAddMembers()){
            ToastUtil.showToast(this,getString(R.string.group_manager_change_notice));
            finish();
            return;
        }
        // Every outcome reaches onPostExecute, which dismisses this dialog first.
        ProgressDialogUtil.show(context,false);

        new AsyncTask<Void, Void, Pair<String, AddGroupInfo>>() {
            @Override
            @Nullable
            public Pair<String, AddGroupInfo> doInBackground(Void... voids) {
                // Builds one map per number, each carrying groupId and that number.
                List<Map<String, String>> addGroupList = new ArrayList<>();
                for (int i = 0; i < numbers.size(); i++) {
                    Map<String, String> map = new HashMap<>();
                    map.put("groupId", groupId);
                    map.put("number", numbers.get(i));
                    addGroupList.add(map);
                }
                try {
                    AddGroupInfo addGroupInfo = accountManager.addGroupMember(addGroupList);
                    List<String> refuseList = addGroupInfo.getRefuseList();
                    if (refuseList != null && refuseList.size() > 0) {
                        //删除被拒绝的成员
                        numbers.removeAll(refuseList);
                    }
                    // Accepted numbers are saved locally before the full member list is refetched.
                    saveMembers(numbers);
                    //这边直接开始更新
                    List<Address>groupOwnerList = new ArrayList<>();
                    // Fetches the group's full member list from the server and sorts it before it
                    // is stored.
                    List<org.whispersystems.signalservice.internal.push.GroupMember> group = accountManager.getGroupMember(groupId);
                    Collections.sort(group);
                    String title = "";
                    RecipientDatabase db = DatabaseFactory.getRecipientDatabase(context);
                    ContactNameResolver contactNameResolver = DatabaseFactory.getContactNameResolver(context);
                    List<Recipient> recipients = new ArrayList<>();
                    String ownerNumber = null;
                    for (org.whispersystems.signalservice.internal.push.GroupMember member : group) {//查询所有群成员并排序
                        Recipient recipient = Recipient.from(context, Address.fromSerialized(member.getNumber()), true);
                        recipients.add(recipient);
                        if (!TextUtils.isEmpty(recipient.getRemarks())) {
                            member.setRemarkName(recipient.getRemarks());
                        }
                        groupOwnerList.add(Address.fromSerialized(member.getNumber()));
                        // Numbers with role 3 are joined into title. The role 1 number becomes
                        // ownerNumber, and if several have role 1 the last one wins.
                        if (member.getRole() == 3) {
                            title += member.getNumber();
                            title += ",";
                        }
                        if(member.getRole() == 1){
                            ownerNumber = member.getNumber();
                        }
                        //存储联系人名称
                        contactNameResolver.saveGroupMember(new com.beltadex.ant.beans.GroupMember(member.getNumber(), groupId, member.getRemark()));
                    }
                    db.saveGroupMembers(recipients, group);
                    // Trims the trailing comma, so "a,b," becomes "a,b"; an empty title stays
                    // empty.
                    if (title.endsWith(",")) {
                        title = title.substring(0, title.length() - 1);
                    }
                    DatabaseFactory.getGroupDatabase(context).updateGroupInfo(groupId, groupOwnerList, title,ownerNumber);
                    // onPostExecute branches on codes "1" to "5". Any other exception returns
                    // null, which shows operation_failed.
                    return new Pair<>("1", addGroupInfo);
                } catch (RejectJoinGroupException e) {
                    return new Pair<>("2", null);
                } catch (TimeOutException e) {
                    return new Pair<>("3", null);
                } catch (AddPersonnelLimitException e) {//超出邀请人数限制
                    return new Pair<>("4", null);
                } catch (PermissionDeniedException e) {//邀请进群只许群主管理员操作：5
                    return new Pair<>("5", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            }

            @Override
            public void onPostExecute(@Nullable Pair<String, AddGroupInfo> combineResult) {
                ProgressDialogUtil.dismiss();
                if (combineResult != null) {
                    switch (combineResult.first()) {
                        case "1"://部分成员添加成功或被拒绝
                            // Only "1" carries an AddGroupInfo, so second() is set here.
                            List<String> refusedList = combineResult.second().getRefuseList();
                            if(refusedList != null && refusedList.size() > 0){
                                showRefusedDialog(numbers,refusedList,true);
                            }else{
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK,intent);
                                finish();
                            }
                            break;
                        case "2"://不能添加拒绝添加群聊的成员
                            // An empty list is passed, so the message gets empty text and the
                            // screen stays open.
                            showRefusedDialog(numbers, new ArrayList<String>(), false);
                            break;
                        // Timeout, limit and permission cases only toast and leave the screen open
                        // for another try.
                        case "3"://超时
                            ToastUtil.showToast(SelectMoreFriendActivity.this, R.string.request_timeout);
                            break;
                        case "4"://超出邀请人数限制
                            ToastUtil.showToast(SelectMoreFriendActivity.this, R.string.int_group_add_notice);
                            break;
                        case "5"://邀请进群只许群主管理员操作：5
                            ToastUtil.showToast(SelectMoreFriendActivity.this, R.string.add_member_permission_deny_label);
                            break;
                    }
                } else {
                    ToastUtil.showToast(context, R.string.operation_failed);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final boolean canAddMembers(){
        // Adding is allowed only when the local number is an admin of groupId in the local
        // database.
        return DatabaseFactory.getGroupDatabase(this).isGroupAdmin(groupId,PreferenceUtil.getLocalNumber(this));
    }
}
