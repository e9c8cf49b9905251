/*
 * Shows a group's members in a vertical list, topped by a header row that opens a manager
 * selection screen, and lets the user add or remove members. onCreate reads the group address from
 * the launching intent, looks up the group record and loads the members through the GroupManager
 * singleton. Each load, add or remove replaces the shared members list on the main thread,
 * refreshes the adapter and clears the loading flag, on success or on error. Tapping a member row
 * removes it, and a selection result with request code 100 feeds addMembers. An event bus message
 * carrying this group's serialized address triggers a reload, which waits on a background thread
 * while another load is still running.
 */
package com.beltadex.ant.ui.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.group.controllers.GroupMemberAdapter;
import com.beltadex.ant.ui.group.controllers.GroupMemberViewHelper;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.database.DatabaseFactory;
import app.main.core.database.model.GroupRecord;
import app.shared.core.ui.group.GroupManager;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.internal.push.GroupMember;

import org.greenrobot.eventbus.Subscribe;

public class GroupManagerActivity extends PassphraseRequiredActionBarActivity implements GroupMemberAdapter.GroupMemberListener {
    /**
     * Receives onCreate through onPreCreate and onResume through onResume.
     */
    private final ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();

    private Address groupAddress;
    /**
     * Looked up in onCreate; reloadMembers reuses it and queries the database again only when it
     * is null.
     */
    private Optional<GroupRecord> groupRecord;
    /**
     * Holds the subscriber of the most recent load, add or remove; each call overwrites it, and
     * onDestroy disposes whichever is current.
     */
    private DisposableSubscriber<List<GroupMember>> memberSubscription = null;
    /**
     * True from the start of a load, add or remove until its observer's onNext or onError; onEvent
     * and waitUntilIdleThenReload read it to decide whether a reload must wait.
     */
    private boolean loading ;

    /**
     * Backing list for the adapter, replaced wholesale by each result. Because row 0 is the
     * header, the member at adapter position p is members.get(p - 1).
     */
    private List<GroupMember> members = new ArrayList<>();

    private RecyclerView recyclerView;
    private MemberAdapter adapter;

    /**
     * Elapsed-realtime timestamp of the last accepted header click, used by the 500 ms debounce.
     */
    private long lastClickTime;

    class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // One extra row for the header: 3 members give a count of 4, and a null list still
            // shows the header.
            return members!=null ? members.size()+1: 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The header holder is a plain anonymous ViewHolder, so it falls to the else branch.
            if (holder instanceof MemberViewHolder) {
                MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
                // Offset by one for the header row: position 1 binds members.get(0).
                GroupMember member =members.get(position-1);
                // Display name precedence is remark name, then local group nickname, then plain
                // name; null or empty values fall through to the next choice.
                if(!TextUtils.isEmpty(member.getRemarkName())){
                    memberViewHolder.title.setText(member.getRemarkName());
                }else if(!TextUtils.isEmpty(member.local_groupNickName)){
                    memberViewHolder.title.setText(member.local_groupNickName);
                }else {
                    memberViewHolder.title.setText(member.getName());
                }

                // A Recipient is built from the member's number only to feed the avatar view.
                Recipient recipient = Recipient.from(getApplicationContext(), Address.fromExternal(getApplicationContext(), member.getNumber()), true);

                // The listener captures the member bound at this time; the position passed on is
                // read from the holder when the click happens.
                memberViewHolder.clickArea.setOnClickListener(v -> onMemberItemClick(member, memberViewHolder, v));
                memberViewHolder.avatar.setAvatar(AvatarCacheFactory.with(GroupManagerActivity.this) , recipient, true);
                // These tags are read by the item decoration: false on the header tag means this
                // row gets a divider and no extra padding.
                holder.itemView.setTag(R.id.item_data_tag,holder.getAdapterPosition());
                holder.itemView.setTag(R.id.item_is_header_tag,false);

            } else {
                // Marks the header so the decoration skips its divider and gives it 20 dp of
                // vertical padding.
                holder.itemView.setTag(R.id.item_is_header_tag,true);
            }
        }

        /**
         * Any tap on a member row goes straight to removeMember, with no confirmation step.
         */
        private void onMemberItemClick(GroupMember member, MemberViewHolder memberViewHolder, View v) {
            removeMember(member,memberViewHolder.getAdapterPosition());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 1 is only returned for position 0, so it always builds the header.
            if (viewType == 1) {
                View view = getLayoutInflater().inflate(R.layout.item_group_manager_header, parent, false);
                // Header taps go through onAddManagerClick, which debounces them and checks for a
                // pending group operation.
                view.setOnClickListener(GroupManagerActivity.this::onAddManagerClick);
                return new RecyclerView.ViewHolder(view) {};
            } else {
                return new MemberViewHolder(getLayoutInflater().inflate(R.layout.item_group_manager_item, parent, false));
            }
        }

        // The first row is the "add manager" header, all others are members.
        @Override
        public int getItemViewType(int position) {
            return (position == 0) ? 1 : 2;
        }
    }

    class MemberViewHolder extends RecyclerView.ViewHolder  {
        private AvatarImageView avatar;
        private TextView title;
        private View clickArea , badgeView;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            title = itemView.findViewById(R.id.title);
            clickArea = itemView.findViewById(R.id.click_area);
            badgeView = itemView.findViewById(R.id.badge_view);
        }
    }

    @Override
    public void onPreCreate() {
        lifecycleHelper.onCreate(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        // Registers with the event bus so onEvent receives messages; onDestroy unregisters it.
        setContentView(R.layout.activity_setting_group_group_manager);
        EventBusUtils.register(this);
        // Expects an Address parcelable under "group_recipient"; its serialized form keys the
        // database lookup, event matching and the selection screen.
        groupAddress  =  getIntent().getParcelableExtra("group_recipient");
        // Must run before loadMembers, because the load observer calls
        // adapter.notifyDataSetChanged.
        initRecyclerView();
        groupRecord = DatabaseFactory.getGroupDatabase(GroupManagerActivity.this).getGroup(groupAddress.serialize());
        // Requires the group record to be present, since Optional.get throws when it is absent.
        loadMembers(groupRecord.get());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Disposing stops a pending result from touching the adapter after destruction; only the
        // latest subscription is held here.
        if (memberSubscription != null && !memberSubscription.isDisposed()) {
            memberSubscription.dispose();
        }
        // Resets the GroupManager singleton that the load, add, remove and selection-result paths
        // all use.
        GroupManager.getInstance().clear();
        members.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleHelper.onResume(this);
    }


    /**
     * These listener callbacks are empty; member and header clicks are wired directly in
     * MemberAdapter.
     */
    @Override
    public void onMemberSelected(Recipient recipient) {

    }

    @Override
    public void onMemberAction(Recipient recipient, String action) {

    }

    @Override
    public void onHeaderClicked() {

    }

    public final void initRecyclerView(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter=new MemberAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        recyclerView.setAdapter(adapter);
        // 20 dp is the header's top and bottom padding; 72 dp is the left inset of each divider.
        int padding20 = DensityUtil2.dpToPx(20);
        int padding_72 = DensityUtil2.dpToPx(72);
        // Divider thickness comes from the line_width dimension.
        final float alpha_height = getResources().getDimension(R.dimen.line_width);
        Paint alphaPaint = new Paint();
        alphaPaint.setColor(ThemeColors.getInstance().getColor(R.color.ss_w10));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    // Only rows tagged true are skipped; member rows tagged false, and untagged
                    // views, can get a divider.
                    if (child.getTag(R.id.item_is_header_tag) instanceof Boolean && (Boolean) child.getTag(R.id.item_is_header_tag)){
                        continue;
                    }

                    // Divider under every member row except the last one.
                    if (i < childCount - 1) {
                        // The divider covers the bottom strip of the row, from bottom minus
                        // thickness to bottom, spanning from the 72 dp inset to the full width.
                        float top = child.getBottom() - alpha_height;
                        canvas.drawRect(padding_72, top, parent.getWidth(), child.getBottom(), alphaPaint);
                    }
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Header rows get 20 dp above and below; other rows keep the default zero offsets
                // because outRect is left untouched.
                if(view.getTag(R.id.item_is_header_tag) instanceof Boolean && (Boolean)view.getTag(R.id.item_is_header_tag)){
                    outRect.set(0, padding20, 0, padding20);
                }
            }
        });
    }

    public final void reloadMembers(){
        if(groupRecord==null)groupRecord =  DatabaseFactory.getGroupDatabase(GroupManagerActivity.this).getGroup(groupAddress.serialize());
        loadMembers(groupRecord.get());
    }

    @SuppressLint("StaticFieldLeak")
    public void loadMembers(GroupRecord groupRecord){
        // No progress dialog is shown here, unlike addMembers and removeMember, but the observer
        // still dismisses one.
        loading = true;

        ResultObserver<List<GroupMember>> listSmartResultObserver = new ResultObserver<List<GroupMember>>() {

            @Override
            public void onNext(List<GroupMember> groupMembers) {
                members.clear();
                members.addAll(groupMembers);
                adapter.notifyDataSetChanged();
                loading = false;
                ProgressDialogUtil.dismiss();
            }
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loading = false;
                ProgressDialogUtil.dismiss();
            }
        };

        // Results are observed on the main thread because the observer mutates members and the
        // adapter; the subscriber is kept in memberSubscription for disposal.
        GroupManager.getInstance().loadMembers(groupAddress, groupRecord.getId(),true)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(memberSubscription = listSmartResultObserver);
    }

    public void onAddManagerClick(View v){
        /*防重复点击开始*/
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500) {
            return;
        }
        // Updated before the pending-operation check, so a click that is refused with a toast
        // still restarts the 500 ms window.
        lastClickTime = SystemClock.elapsedRealtime();
        // While GroupManager reports a pending operation, a toast is shown and the selection
        // screen is not opened.
        if(GroupManager.getInstance().hasPendingOperation()){
            ToastUtil.showToast(this,R.string.multiple_group_operations_tip);
            return;
        }else{
            /*防重复点击结束*/
            SelectGroupManagersActivity.startSelectGroupManagers(GroupManagerActivity.this, Collections.emptyList(),groupAddress.serialize());
        }

    }

    @SuppressLint("StaticFieldLeak")
    public void addMembers(List<GroupMember> selectedMembers){
        loading = true;
        // The dialog stays up until the observer's onNext or onError dismisses it.
        ProgressDialogUtil.show(this);

        ResultObserver<List<GroupMember>> listSmartResultObserver = new ResultObserver<List<GroupMember>>() {
            @Override
            public void onNext(List<GroupMember> group) {
                members.clear();
                members.addAll(group);
                adapter.notifyDataSetChanged();
                ProgressDialogUtil.dismiss();
                loading = false;
                // RESULT_OK tells the caller that the group's membership changed.
                setResult(RESULT_OK);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ProgressDialogUtil.dismiss();
                loading = false;
            }
        };

        // The helper call for this group id runs first; only after it emits does flatMap update
        // GroupManager, whose returned list replaces members. A failure in either step reaches
        // onError and leaves the list unchanged.
        GroupMemberViewHelper.addMembersToGroup(selectedMembers, groupRecord.get().getId())
                .flatMap(result -> GroupManager.getInstance().addMembers(selectedMembers))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(memberSubscription=listSmartResultObserver);

    }
    @SuppressLint("StaticFieldLeak")
    public void removeMember(GroupMember removeMember, int positon){
        loading = true;
        ProgressDialogUtil.show(this);

        ResultObserver<List<GroupMember>> listSmartResultObserver = new ResultObserver<List<GroupMember>>() {
            @Override
            public void onNext(List<GroupMember> group) {
                members.clear();
                members.addAll(group);
                adapter.notifyDataSetChanged();
                ProgressDialogUtil.dismiss();
                loading = false;
                setResult(RESULT_OK);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ProgressDialogUtil.dismiss();
                loading = false;
            }
        };
        // Same two-step chain as addMembers: the helper removes the member for this group id, then
        // GroupManager's updated list replaces members.
        GroupMemberViewHelper.removeGroupMember(removeMember, groupRecord.get().getId())
                .flatMap(result -> GroupManager.getInstance().removeMember(removeMember))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(memberSubscription=listSmartResultObserver);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 100 with RESULT_OK; the chosen members are read from the
        // GroupManager singleton, not from the returned intent.
        if (requestCode==100&&resultCode==RESULT_OK){
            List<GroupMember> list = GroupManager.getInstance().getSelectedMembers();
            addMembers(list);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
        switch (eventMessage.getCode()) {
            // Only code 1090 is handled; its payload must be a string equal to this group's
            // serialized address, and any other group or code is ignored.
            case 1090:
                String groupId = (String) eventMessage.getData();
                if(!TextUtils.isEmpty(groupId)&&TextUtils.equals(groupAddress.serialize(),groupId)){
                    // While a load, add or remove is still running, the reload is handed to a
                    // background task that waits for it; otherwise it reloads at once.
                    if(loading){
                        ApplicationContext.getInstance().executeBackground(this::waitUntilIdleThenReload);
                    }else {
                        reloadMembers();
                    }

                }
                break;
        }
    }

    // Runs in the background: waits for the running load to finish, then reloads.
    private void waitUntilIdleThenReload(){
        // Polls every 10 ms; an interrupt is only logged and the loop keeps waiting until loading
        // is false. Once the screen is destroyed (its load disposed) it stops without reloading.
        while (loading){
            if (isDestroyed()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Runs on the background thread that performed the wait, not on the main thread.
        reloadMembers();
    }
}
