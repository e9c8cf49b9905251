/*
 * Loads and manages the members of one group for a member screen, using the local group database
 * and the server account manager. loadGroupMembers returns a Flowable whose emitter is kept in
 * membersEmitter. Loading runs in the background through loadMembersAsync, refreshGroupData,
 * loadGroupInfo and loadAllMembers, and results arrive on the main thread. Removal goes from
 * showRemoveDialog through a confirm dialog to confirmRemoveMember and doRemoveMember, which
 * reloads afterwards. The static allMembers list caches members across instances, and onDestroy
 * completes the emitter and clears the per-group state.
 */
package com.beltadex.ant.ui.group.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.friends.FriendDetailActivity;
import com.beltadex.ant.ui.friends.GroupMemberSelectionActivity;
import com.beltadex.ant.ui.friends.UserDetailActivity;
import com.beltadex.ant.ui.listeners.CommonLifcycleListener;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.database.DatabaseFactory;
import app.common.core.database.GroupDatabase;
import com.beltadex.ant.push.AccountManagerFactory;
import app.common.core.ui.group.members.MemberComparator;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import app.common.core.util.GroupPermissionUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.rx.ResultObserver;

import io.reactivex.BackpressureStrategy;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.api.push.exceptions.PermissionDeniedException;
import org.whispersystems.signalservice.internal.push.Group;
import org.whispersystems.signalservice.internal.push.GroupMember;

/**
 *  群成员管理视图控制
 */

public class GroupMemberViewHelper implements CommonLifcycleListener
{
    /**
     * This receiver is unregistered and cleared in onDestroy when it is set.
     */
    public BroadcastReceiver groupReceiver;
    /**
     * Set when the Flowable from loadGroupMembers is subscribed, and every load pushes its results
     * here. loadAllMembers and onActivityResult do nothing while it is null.
     */
    public FlowableEmitter<List<Recipient>> membersEmitter;
    /**
     * Holds the member set of the current group record, filled by loadGroupInfo and used by
     * openMemberSelection to build the exclusion list.
     */
    public Set<Recipient> groupMembers;
    /**
     * Static, so every helper instance shares the cache. loadAllMembers reads the database again
     * only when this list is empty or a reload is forced.
     */
    public static List<Recipient> allMembers = new ArrayList<Recipient>();
    public GroupDatabase.GroupRecord groupRecord;
    public Address groupAddress;
    public SignalServiceAccountManager accountManager;


    /**
     *  查询群成员返回查询结果
     */
    public Flowable<List<Recipient>> loadGroupMembers(final Context context, Address address) {

        // The address must be set before subscription, because every later load serializes it.
        this.groupAddress = address;
        accountManager = AccountManagerFactory.get(context);

        return Flowable.create(new FlowableOnSubscribe<List<Recipient>>() {
                    @Override
                    public void subscribe(FlowableEmitter<List<Recipient>> e) throws Exception {
                        // The emitter is captured on subscribe, so no load starts until someone
                        // subscribes. Under LATEST backpressure, a slow subscriber gets only the
                        // newest list.
                        membersEmitter = e;
                        loadMembersAsync(context, false);
                    }
                }, BackpressureStrategy.LATEST)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     *  重新加载全部群成员
     */
    private void reloadAllMembers(Context context) {
        // A forced reload reads the database again even when allMembers already holds members.
        loadAllMembers(context, true);
    }



    /**
     *  在服务端将成员设为群管理员
     */
    public static <T> Flowable addMembersToGroup(final List<T> members, final String groupId) {

        // Each member becomes a map of groupId and number and is sent to addGroupManager. Elements
        // that are neither GroupMember nor Recipient are skipped. If none remain, Flowable.just(0) is
        // returned and the server is not called.
        final List<Map<String, String>> groupMembers = new ArrayList<>();
        for (T member : members) {
            Map<String, String> map = new HashMap<>();
            map.put("groupId", groupId);

            if (member instanceof GroupMember) {
                map.put("number", ((GroupMember) member).getNumber());
                groupMembers.add(map);
            }else if (member instanceof Recipient) {
                map.put("number", ((Recipient) member).getAddress().serialize());
                groupMembers.add(map);
            }
        }

        if (groupMembers.isEmpty()) return Flowable.just(0);
        // One server call covers the whole list. It runs on the io scheduler, emits 0 and then
        // completes, and any exception from addGroupManager goes to onError.
        return Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> e) throws Exception {

                try{
                    AccountManagerFactory.get(ApplicationContext.getInstance()).addGroupManager(groupMembers);
                    e.onNext(0);
                    e.onComplete();
                }catch (Exception ie){
                    e.onError(ie);
                }
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io());
    }

    /**
     *  在服务端移除成员的群管理员身份
     */
    public static <T> Flowable removeGroupMember(final T member, final String groupId) {
        // This calls removeGroupManager, which drops the manager role, not the membership.
        // Unsupported types return Flowable.just(0) and the server is not called.
        if (!(member instanceof GroupMember) && !(member instanceof Recipient)) return Flowable.just(0);

        // The number sent is the GroupMember number or, for a Recipient, its serialized address.
        // The call runs on the io scheduler and reports failure through onError.
        return Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> e) throws Exception {

                try{
                    AccountManagerFactory.get(ApplicationContext.getInstance())
                            .removeGroupManager(groupId, member instanceof GroupMember ? ((GroupMember)member).getNumber() : ((Recipient) member).getAddress().serialize());
                    e.onNext(0);
                    e.onComplete();
                }catch (Exception ie){
                    e.onError(ie);
                }
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io());
    }


    private void refreshMembers(final Context context, boolean forceReenter) {
        // This runs on the background thread started by loadMembersAsync.
        refreshGroupData(context, forceReenter);
    }

    /**
     *  群成员排序规则
     */
    public  void sortMembers(List<Recipient> recipients){
        // Sorts the list in place, in the order that MemberComparator gives for this group's
        // address.
        Collections.sort(recipients, new MemberComparator(groupAddress));
    }


    /**
     *  判断当前用户是否为群主
     */
    public static boolean isCurrentUserCreator(String group) {
        // Both owner checks read the local group database, comparing the stored owner with the
        // local account number.
        return isCreatorOf(group, PreferenceUtil.getLocalNumber(ApplicationContext.getInstance()));
    }

    public static boolean isCreatorOf(String groupId, String number) {
        return DatabaseFactory.getGroupDatabase(ApplicationContext.getInstance()).isGroupOwner(groupId,  number);
    }

    /**
     *  判断当前用户是否为管理员
     */
    public static boolean isCurrentUserManager(String group) {
        // Like the creator check, this asks the local group database, here for the admin role.
        return isManagerOf(group, PreferenceUtil.getLocalNumber(ApplicationContext.getInstance()));
    }

    public static boolean isManagerOf(String group, String number) {
        return DatabaseFactory.getGroupDatabase(ApplicationContext.getInstance()).isGroupAdmin(group,  number);
    }

    public static void clearAllMembers() {
        // Emptying the shared cache makes the next loadAllMembers read the database even without a
        // forced reload.
        allMembers.clear();
    }

    public static void removeMember(GroupMemberViewHelper helper, Context context, Recipient member){
        // This goes through confirmRemoveMember, so the permission check runs again before
        // anything is removed.
        helper.confirmRemoveMember(context, member);
    }

    private void doRemoveMember(Context context, Recipient member, FlowableEmitter<Integer> e) throws Exception{
        try {
            // The server drop comes first; if it throws, the local database is left unchanged and
            // no reload happens.
            AccountManagerFactory.get(context).dropGroupMember(groupAddress.serialize(), member.getAddress().serialize());
            //获取群记录并删除该群对应的群成员
            Recipient gRecipient = Recipient.from(context, groupAddress, false);
            DatabaseFactory.getGroupDatabase(context).removeGroupMember(gRecipient.getAddress().serialize(), member.getAddress());
            // This reloads group info and members with a forced reread, which reaches subscribers
            // only while membersEmitter is set.
            refreshGroupData(context, true);
            // confirmRemoveMember reads these result codes: 0 for success, 1 for a network
            // failure, 2 for permission denied. Other exceptions leave the method before
            // onComplete and reach the subscriber's onError.
            e.onNext(0);
        } catch (PermissionDeniedException e1) {
            e1.printStackTrace();
            e.onNext(2);
        } catch (IOException e1) {
            e1.printStackTrace();
            e.onNext(1);
        }
        e.onComplete();
    }


    @SuppressLint("StaticFieldLeak")
    public final void confirmRemoveMember(final Context context, final Recipient member) {
        // The outer manager test repeats inside the condition, so it reduces to: the user is not a
        // manager, and the member is a creator or manager or was invited by someone else. A
        // non-manager may therefore remove only ordinary members whose invite number is the local
        // number.
        if (!isCurrentUserManager(groupAddress.serialize())
            && ((member.group_creator || member.group_manager) && !isCurrentUserManager(groupAddress.serialize())
            || !member.getInviteNumber().equals(PreferenceUtil.getLocalNumber(context)))){
            ToastUtil.showToast(context, context.getString(R.string.group_member_no_right));
            return;
        }
        // The dialog is dismissed in both onNext and onError, so every outcome of doRemoveMember
        // closes it.
        ProgressDialogUtil.show(context, false);
        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> e) throws Exception {
                doRemoveMember(context,member, e);
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Integer>() {
            @Override
            public void onNext(Integer val) {
                ProgressDialogUtil.dismiss();
                // A value of 0 only closes the dialog; the list updates through the reload inside
                // doRemoveMember.
                if (val == 1) {
                    ToastUtil.showToast(context, R.string.group_remove_member_failed);
                } else if (val == 2) {
                    ToastUtil.showToast(context, R.string.group_no_permission);
                }
            }
            @Override
            public void onError(Throwable e) {
                ProgressDialogUtil.dismiss();
            }
        });
    }


    public void onActivityResult(final Context context,int requestCode, int resultCode, Intent data) {
        // Request code 6 is the one openMemberSelection uses to start member selection. A reload
        // happens only on a successful result while a subscriber exists.
        if (resultCode != Activity.RESULT_OK) return;

        switch(requestCode) {
            case 6:
                if (membersEmitter == null) return;
                // The forced reload reads the database, so it runs in the background.
                ApplicationContext.getInstance().executeBackground(() -> {
                        reloadAllMembers(context);
                });
                break;
        }
    }

    @Override
    public void onCreate(final LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(final LifecycleOwner owner) {
        if (groupReceiver != null)
            LocalBroadcastManager.getInstance(ApplicationContext.getInstance()).unregisterReceiver(groupReceiver);
        groupReceiver = null;
        // loadGroupMembers may not have delivered an emitter and loadGroupInfo may not have
        // filled groupMembers yet, so each is checked before use.
        if (membersEmitter != null)
            membersEmitter.onComplete();
        membersEmitter = null;

        if (groupMembers != null)
            groupMembers.clear();
        // groupAddress becomes null, so loadGroupMembers has to run again before any method that
        // serializes it.
        groupRecord = null;
        accountManager = null;
        groupAddress = null;
    }

    @Override
    public void onPause(final LifecycleOwner owner) {

    }

    @Override
    public void onResume(final LifecycleOwner owner) {

    }

    public final void loadAllMembers(final Context context, boolean forceReenter) {
        // Without a subscriber there is nowhere to deliver members, so nothing is loaded.
        if (membersEmitter == null) return;

        long t1 = SystemClock.elapsedRealtime();
        Log.i("testloadgroupmember", "load all->" + forceReenter);
        // On a forced reload or an empty cache, subscribers get two lists: an unsorted copy, then
        // the sorted cache. Otherwise they get the cached list once. The copy keeps the first
        // emission from being reordered by the in-place sort.
        if (forceReenter || allMembers.isEmpty()) {

            allMembers = DatabaseFactory.getGroupDatabase(context).getGroupMembers(groupAddress.serialize(), true, !forceReenter);

            // emit the unsorted list first, then sort it in place
            membersEmitter.onNext(new ArrayList<Recipient>(allMembers));
            sortMembers(allMembers);
        }
        Log.i("testloadgroupmember", "sort all->" + (SystemClock.elapsedRealtime()-t1));
        // The static list itself is emitted, not a copy, so the subscriber and the cache share one
        // list.
        membersEmitter.onNext(allMembers);
    }

    public void showRemoveDialog(final Context context, final Recipient member, CharSequence memberName) {

        // This is the same admin check that isCurrentUserManager makes, read directly from the
        // database.
        boolean isCurrentUserManager = DatabaseFactory.getGroupDatabase(context).isGroupAdmin(groupAddress.serialize(), PreferenceUtil.getLocalNumber(context));
        // Removing oneself is refused before the role check runs.
        if (member.getAddress().serialize().equals(PreferenceUtil.getLocalNumber(context))){
            ToastUtil.showToast(context, R.string.group_cannot_remove_self);
            return;
        }

        // This is the same rule as in confirmRemoveMember, with its own message, so the dialog
        // opens only for removals that check would allow.
        if (!isCurrentUserManager && ((member.group_creator || member.group_manager) && !isCurrentUserManager
            || !member.getInviteNumber().equals(PreferenceUtil.getLocalNumber(context)))){
            ToastUtil.showToast(context, R.string.group_no_permission_to_remove);
            return;
        }
        String dialogTitle = context.getString(R.string.group_remove_member_message);
        // The message resource is a format string, and the member's display name fills its
        // placeholder.
        dialogTitle = String.format(dialogTitle, memberName);
        ConfirmDialog dialog = new ConfirmDialog(context
                , context.getString(R.string.group_remove_member_title)
                , dialogTitle
                , context.getString(R.string.conversation_list_delete)
                , context.getString(R.string.forward_messages_cancel));
        dialog.setConfirmColor(ThemeColors.getInstance().getColor(R.color.delete_confirm));
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // Confirming goes through the static removeMember, which runs confirmRemoveMember
                // on this helper.
                GroupMemberViewHelper.removeMember(GroupMemberViewHelper.this, context, member);
            }
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    public final Pair<String, List<Group>> refreshGroupData(final Context context, boolean forceResync){
        try{
            // If the group record is missing, loadGroupInfo throws. The exception is caught and
            // logged here, and no members are emitted.
            loadGroupInfo(context, groupAddress.serialize());
            loadAllMembers(context, forceResync);
            // Both paths return null, so callers get no data from the result.
            return null;
        }catch (Exception e){
            LogUtil.error("testgroup", "Error during account registration", e);
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadMembersAsync(final Context context, boolean forceResync) {
        // The database reads in refreshMembers run off the calling thread.
        ApplicationContext.getInstance().executeBackground(() -> {
                refreshMembers(context, forceResync);
            });
    }

    /**
     *  根据群id获取群记录
     */
    public final void loadGroupInfo(final Context context, String group) {
        Optional<GroupDatabase.GroupRecord> record =  DatabaseFactory.getGroupDatabase(context).getGroupRecord(group);
        // get throws when no record exists for the group.
        this.groupRecord = record.get();
        this.groupMembers = groupRecord.getMembers();
    }

    public boolean openMemberSelection(Activity activity){
        // Adding members is allowed when either admin check passes: GroupPermissionUtil or the
        // local database.
        if (!GroupPermissionUtil.isGroupAdmin(groupAddress.serialize(), PreferenceUtil.getLocalNumber(ApplicationContext.getInstance()))
                && !isCurrentUserManager(groupAddress.serialize())){
            ToastUtil.showToast(activity, activity.getString(R.string.group_member_no_right));
            return false;
        }

        // The limits are checked against the cached allMembers count: a mega group stops at 500
        // members and a large group at 100. A large group with 100 cached members therefore shows
        // the limit toast.
        if ((groupRecord.isMegaGroup() && allMembers.size() >= 500)
                || (groupRecord.isLargeGroup() && allMembers.size() >= 100)){
            ToastUtil.showToast(activity, activity.getString(R.string.group_member_limit_reached));
            return false;
        }

        // The result comes back to onActivityResult with request code 6.
        Intent intent = new Intent(activity, GroupMemberSelectionActivity.class);
        String excludedList = "";
        // Group info is reloaded so the excluded addresses match the current record. They are
        // joined with commas, and their count travels in EXTRA_EXCLUDE_USER_NUM.
        loadGroupInfo(activity, groupAddress.serialize());
        // Each address is followed by a comma, so two members give "A,B," with a trailing comma
        // and a count of 2.
        for (Recipient m: groupMembers){
            excludedList += m.getAddress().serialize() + ",";
        }

        intent.putExtra("EXTRA_EXCLUDE_USER", excludedList);
        intent.putExtra("EXTRA_EXCLUDE_USER_NUM", groupMembers.size());
        intent.putExtra("EXTRA_COME_FROM_MEMBER_ADD", true);
        intent.putExtra("EXTRA_GROUP_ID", groupAddress.serialize());
        activity.startActivityForResult(intent, 6); // group member selection
        return true;
    }



    public void openMemberProfile(Context context, Recipient member){

        boolean isfriend = DatabaseFactory.getRecipientDatabase(context).isFriend(member.getAddress().serialize());
        // A friend's profile is the friend detail screen.
        if (isfriend){
            Intent intent = new Intent(context, FriendDetailActivity.class);
            intent.putExtra("recipient_address", member.getAddress());
            context.startActivity(intent);
        } else {

            // For a member who is not a friend, a group that forbids adding friends also blocks
            // viewing their profile. The block is lifted when the member is already a friend or
            // the local user is a group admin.
            Recipient g = Recipient.from(context, groupAddress, false);
            if(g.isGroupRecipient() && g.isForbidAddFriend()
                    && !member.isMyFriend(context)
                    && !DatabaseFactory.getGroupDatabase(context).isGroupAdmin(g.getAddress().serialize(), PreferenceUtil.getLocalNumber(context))) {
                ToastUtil.showToast(context, R.string.group_forbid_view_member);
                return;
            }

            // The target is passed as a serialized address string, unlike the friend screen, which
            // receives the Address object.
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra("EXTRA_TARGET_USERID", member.getAddress().serialize());
            intent.putExtra("EXTRA_FROM_TYPE", 4);
            intent.putExtra("EXTRA_CONVERSTION_ID", groupAddress.serialize());
            context.startActivity(intent);
        }
    }
}
