/*
 * Lets the user pick extra managers for the group whose id arrives in the intent. Members and
 * their index letters are loaded from the GroupManager singleton and shown in a letter-indexed
 * list that a search keyword can filter. Tapping a row flips the member's local_selected flag and
 * keeps selectedMembers and the search view's chips in step with it. Done passes the selection to
 * GroupManager.setManagers and returns RESULT_OK. Leaving the screen resets every flag it set.
 */
package com.beltadex.ant.ui.group;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.view.GroupMemberSelectionSearchView;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.ui.view.letterView.ZzLetterSideBar;
import com.beltadex.ant.ui.view.letterView.adapter.BaseRecyclerViewHolder;
import com.beltadex.ant.ui.view.letterView.adapter.RecycleViewBaseAdapter;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.AvatarCacheFactory;
import app.shared.core.ui.group.GroupManager;
import com.beltadex.ant.ui.view.letterView.LetterSideBarListener;
import lib.im.base.AppLogger;
import com.beltadex.ant.util.rx.ResultObserver;
import app.shared.core.util.sort.NameMatchComparator;
import app.shared.core.util.sort.PinyinFirstCharComparator;
import app.shared.core.util.sort.PinyinMatchComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.signalservice.internal.push.GroupMember;

import utils.recyclerview.decoration.LetterSortedUserListItemDecoration;

/**
 * selectedMembers is the source of truth for the Done button and for what is sent on completion;
 * each entry also has local_selected set to true.
 */
public class SelectGroupManagersActivity  extends PassphraseRequiredActionBarActivity{
    public static final String TAG = SelectGroupManagersActivity.class.getSimpleName();
    public ImmersiveTitleBar titleBar;
    public View doneButton;
    public GroupMemberSelectionSearchView searchView;

    public RecyclerView recyclerView;
    public GroupMemberAdapter2 adapter;
    public ZzLetterSideBar letterSideBar;
    public TextView letterHintView;

    public ArrayList<GroupMember> selectedMembers = new ArrayList<>();
    public List<GroupMember> members;
    /**
     * Holds the load subscription so onDestroy can cancel it before the callback touches views
     * that are being torn down.
     */
    public io.reactivex.subscribers.DisposableSubscriber<Pair<List<String>, List<GroupMember>>> disposable;

    /**
     * Only the group id travels in the intent, under the key onCreate reads; the result comes back
     * to the caller under request code 100.
     */
    public  static void startSelectGroupManagers(GroupManagerActivity activity, List<GroupMember> members, String groupId){
        Intent intent = new Intent(activity, SelectGroupManagersActivity.class);
        intent.putExtra("EXTRA_GROUP_ID", groupId);
        activity.startActivityForResult(intent, 100);
    }

    public String groupId;
    public View footerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
        AppLogger.log(TAG, "onCreate");

        // initViews must run before loadGroupManagers, because the load callback uses adapter and
        // letterSideBar. The title is set afterwards because titleBar is only assigned inside
        // initViews.
        setContentView(R.layout.activity_select_group_managers);

        this.groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");

        initViews();
        loadGroupManagers();
        titleBar.setTitle(R.string.select_permission);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing prevents onNext from calling refreshLetterIndex after the views are gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Locks on selectedMembers like the row click listener does. It clears local_selected on
        // each selected member so the member objects leave this screen unselected.
        synchronized (selectedMembers) {
            for (GroupMember gm : selectedMembers) {
                gm.local_selected = false;
            }
            selectedMembers.clear();
        }
        searchView.resetSearch();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final void updateDoneButton() {
        // Done is enabled only while at least one member is selected. onDoneClick repeats the same
        // empty check.
        boolean enabled = !selectedMembers.isEmpty();
        doneButton.setEnabled(enabled);
    }

    @SuppressLint("CheckResult")
    public final void loadGroupManagers() {
        LogUtil.error("testmanagers", "load->"+members);
        // The Pair carries the index letters first and the members second. Results are delivered
        // on the main thread because the callback updates views. On error the stack trace is
        // printed and the list stays empty.
        GroupManager.getInstance().loadMembers(groupId).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(disposable = new ResultObserver<Pair<List<String>, List<GroupMember>>>() {
            @Override
            public void onNext(Pair<List<String>, List<GroupMember>> lettersAndMembers) {
                members = lettersAndMembers.second();
                refreshLetterIndex(lettersAndMembers.first());
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public final void refreshLetterIndex(List<String> groupLetterList) {
        // An empty member list hides the sidebar rather than showing an index with nothing to jump
        // to. The adapter is given the list either way, so an active filter is reapplied.
        if (members.size() == 0) {
            letterSideBar.setVisibility(View.GONE);
        } else {
            letterSideBar.setLetters(groupLetterList);
            letterSideBar.setVisibility(View.VISIBLE);
        }
        adapter.setData(members);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.title_bar);

        doneButton = findViewById(R.id.title_more);

        searchView = findViewById(R.id.search_tag);

        recyclerView = findViewById(R.id.listview);

        footerView = findViewById(R.id.footer_view);
        letterSideBar = findViewById(R.id.letters_sidebar);
        letterHintView = findViewById(R.id.letter_hint);

        // With no item animator, notifyItemChanged after a tap rebinds the row in place with no
        // change animation.
        recyclerView.setItemAnimator(null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new GroupMemberAdapter2(this);

        recyclerView.setAdapter(adapter);
        // Both sidebar callbacks are deliberately empty; the sidebar drives scrolling itself
        // through the recycler view and adapter it is attached to.
        letterSideBar.attach(recyclerView, adapter, letterHintView, new LetterSideBarListener() {
            @Override
            public void onTouchUp() {
            }

            @Override
            public void onLetterChanged(String character, int itemCount) {
            }

        });

        searchView.setSelectionViewOperationListener(new GroupMemberSelectionSearchView.SelectionViewOperationListener() {
            @Override
            public void onSearch(String keyword) {
                // Every keyword change, including clearing it, goes through adapter.filter, which
                // also slides the letter sidebar out or back in.
                adapter.filter(keyword);
            }

            @Override
            public void onItemRemoved(Object item) {
                // Called when a chip is removed in the search view, so the row's checkbox and
                // selectedMembers follow the chip.
                deselectMember(item);
            }
        });

        recyclerView.addItemDecoration(new LetterSortedUserListItemDecoration());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This fires only when a drag starts, not on every scroll frame, so
                // showSearchKeyboard is called once per drag.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    searchView.showSearchKeyboard();
                }
            }
        });
    }

    public void onDoneClick(View v) {
        if (selectedMembers.isEmpty()) {
            return;
        }
        // Flags are cleared before the hand-off so the members leave this screen unselected. The
        // returned intent is empty, because the selection goes to GroupManager, not to the caller.
        ArrayList<GroupMember> managers = new ArrayList<>();
        for (GroupMember gm : selectedMembers) {
            gm.local_selected = false;
            managers.add(gm);
        }
        GroupManager.getInstance().setManagers(managers);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Unselects a member that was removed from the search view's selection.
     */
    public final void deselectMember(Object member) {
        // remove returns false when the member was never selected, and then the flag and row are
        // left untouched. The Done button is refreshed in both cases.
        if (selectedMembers.remove(member)) {
            ((GroupMember) member).local_selected = false;
            // The position must come from the list the adapter is showing now, the same choice
            // getMember makes. If the member is filtered out, indexOf gives -1 and no row is
            // rebound.
            List<GroupMember> shown = TextUtils.isEmpty(adapter.keyword) || adapter.filteredMembers == null ? adapter.dataList : adapter.filteredMembers;
            int position = shown.indexOf(member);
            if (position >= 0) {
                adapter.notifyItemChanged(position);
            }
        }
        updateDoneButton();
    }

    /**
     * Shows either the full dataList or, while a non-empty keyword is set, the filteredMembers
     * built by filter. getMember, getItemCount and deselectMember all choose between the two with
     * the same test.
     */
    public class GroupMemberAdapter2 extends RecycleViewBaseAdapter<GroupMember, GroupMemberAdapter2.MemberViewHolder> {

        public String keyword;
        public List<GroupMember> filteredMembers;

        public GroupMemberAdapter2(Context context) {
            super(context, Collections.emptyList());
        }

        public int getLayoutId() {
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Looks up the section in GroupManager's section list by adapter position.
            return GroupManager.getInstance().getSections().get(position);
        }

        @Override
        public void setData(List<GroupMember> list) {
            LogUtil.error("testmanagers", "load 2->"+list);
            // Locks on the adapter, as filter's matching block does, so dataList is not swapped
            // while a filter pass is reading it.
            synchronized (this) {
                super.setData(list);
            }
            // Rebuilds filteredMembers from the new data; otherwise a search in progress would
            // keep showing members from the previous list.
            if (!TextUtils.isEmpty(keyword)) {
                filter(keyword);
            }
        }

        public final GroupMember getMember(int position) {
            List<GroupMember> members = TextUtils.isEmpty(keyword) || filteredMembers == null ? dataList : filteredMembers;
            return members.get(position);
        }

        @Override
        public GroupMemberAdapter2.MemberViewHolder createItemHolder(View itemView, int layoutId) {
            return null;
        }

        @Override
        public GroupMemberAdapter2.MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Views are inflated here directly, so the base adapter's getLayoutId and
            // createItemHolder hooks are not used for creation.
            return new MemberViewHolder(SelectGroupManagersActivity.this.getLayoutInflater().inflate(R.layout.list_item_conversation_member, recyclerView, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GroupMemberAdapter2.MemberViewHolder holder, int position) {
            GroupMember gm = getMember(position);
      
            // Section headers appear only in the unfiltered list, on the first member of each
            // letter group, because filtered results are reordered by match quality.
            holder.sectionView.setVisibility(TextUtils.isEmpty(keyword) && gm.list_section_start ? View.VISIBLE : View.GONE);
            holder.sectionView.setText(gm.getLetter());

            // A member with a non-zero role shows as checked and disabled. It gets no click
            // listener below, so only role 0 members can be toggled.
            holder.checkBox.setChecked(gm.getRole()!=0  || gm.local_selected);
             holder.checkBox.setEnabled(gm.getRole() == 0);
            // The displayed name prefers the remark name, then the group nickname, then the plain
            // name.
            if (!TextUtils.isEmpty(gm.getRemarkName())) {
                holder.nameView.setText(gm.getRemarkName());
            } else if (!TextUtils.isEmpty(gm.local_groupNickName)) {
                holder.nameView.setText(gm.local_groupNickName);
            } else {
                holder.nameView.setText(gm.getName());
            }

            holder.avatarView.setAvatar(
                    AvatarCacheFactory.create(SelectGroupManagersActivity.this.getApplicationContext()),
                    Recipient.from(context, Address.fromExternal(context, gm.getNumber()), true));

            holder.clickView.setOnClickListener(gm.getRole()==0? itemClickListener:null);
            holder.clickView.setClickable(gm.getRole()==0);
            // The click listener reads the member from tag_first and the position to rebind from
            // tag_second. Both are refreshed on every bind because holders are recycled.
            holder.clickView.setTag(R.id.tag_first, gm);
            holder.clickView.setTag(R.id.tag_second, position);

            holder.itemView.setTag(R.id.tag_fourth, gm.list_section_end);
        }

        public View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.tag_first) instanceof GroupMember) {
                    GroupMember gm = (GroupMember) v.getTag(R.id.tag_first);

                    /** Check selected and updating UI. */
                    gm.local_selected = !gm.local_selected;
                    notifyItemChanged((Integer) v.getTag(R.id.tag_second));

                    // Adds or removes the member in selectedMembers and the search view's chips
                    // together. The chip label uses the group nickname, or else the name, and
                    // ignores the remark name.
                    synchronized (selectedMembers) {
                        if (!gm.local_selected) {
                            selectedMembers.remove(gm);
                            searchView.removeMember(gm);
                        } else {
                            selectedMembers.add(gm);
                            searchView.addMember(TextUtils.isEmpty(gm.local_groupNickName) ? gm.getName() : gm.local_groupNickName, gm);
                        }
                    }

                    updateDoneButton();
                }
            }
        };

        public void filter(String keyword) {
            this.keyword = keyword;
            // An empty keyword drops the filter and shows all data. If the sidebar was hidden by
            // an earlier search, it slides back in from its own width to 0 over 100 ms.
            if (TextUtils.isEmpty(keyword)) {
                if (filteredMembers != null) {
                    filteredMembers.clear();
                }
                filteredMembers = null;
                notifyDataSetChanged();
                if (letterSideBar.getVisibility() != View.VISIBLE) {
                    letterSideBar.setVisibility(View.VISIBLE);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(letterSideBar, View.TRANSLATION_X, letterSideBar.getWidth(), 0);
                    anim.setDuration(100);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.start();
                }
                return;
            }

            // Sorts matches into three tiers, and continue keeps each member in at most one tier.
            // Tier one is the nickname, remark or name containing the keyword. Tier two is the
            // pinyin containing it. Tier three is the pinyin first characters containing it. All
            // checks ignore case and match anywhere, not only at the start.
            synchronized (this) {
                List<GroupMember> results, memberStartsWith, memberFirstLetterStartsWith;
                results = new ArrayList<>();
                memberStartsWith = new ArrayList<>();
                memberFirstLetterStartsWith = new ArrayList<>();
                String temp;
                for (int i = 0, c = dataList.size(); i < c; i++) {
                    GroupMember gm = dataList.get(i);
                    if (!TextUtils.isEmpty(gm.local_groupNickName)) {
                        temp = gm.local_groupNickName.toLowerCase();
                        if (temp.contains(keyword.toLowerCase())) {
                            results.add(gm);
                            continue;
                        }
                    }

                    if (!TextUtils.isEmpty(gm.getRemarkName())) {
                        temp = gm.getRemarkName().toLowerCase();
                        if (temp.contains(keyword.toLowerCase())) {
                            results.add(gm);
                            continue;
                        }
                    }

                    temp = gm.getName().toLowerCase();
                    if (temp.contains(keyword.toLowerCase())) {
                        results.add(gm);
                        continue;
                    }

                    // The first-character check runs only when the full pinyin is non-empty and
                    // did not match. For example, keyword "wang" with pinyin "wangwu" and no name
                    // match lands in the second tier.
                    if (!TextUtils.isEmpty(gm.getPinyin())) {
                        temp = gm.getPinyin().toLowerCase();
                        if (temp.contains(keyword.toLowerCase())) {
                            memberStartsWith.add(gm);
                            continue;
                        }
                        temp = gm.getPinyinFirstChar().toLowerCase();
                        if (temp.contains(keyword.toLowerCase())) {
                            memberFirstLetterStartsWith.add(gm);
                        }
                    }
                }
                // Each tier is sorted by its own comparator and the tiers are concatenated in
                // order, so every text-name match is listed before any pinyin match.
                Collections.sort(results, new NameMatchComparator(keyword));
                Collections.sort(memberStartsWith, new PinyinMatchComparator(keyword));
                Collections.sort(memberFirstLetterStartsWith, new PinyinFirstCharComparator(keyword));
                filteredMembers = new ArrayList<>();
                filteredMembers.addAll(results);
                filteredMembers.addAll(memberStartsWith);
                filteredMembers.addAll(memberFirstLetterStartsWith);
                notifyDataSetChanged();
            }

            // A visible sidebar slides off to the right over 80 ms during a search and then goes
            // GONE. Hiding on cancel as well as on end stops an interrupted slide from leaving it
            // visible and partly off-screen.
            if (letterSideBar.getVisibility() == View.VISIBLE) {
                letterSideBar.setVisibility(View.VISIBLE);
                ObjectAnimator anim = ObjectAnimator.ofFloat(letterSideBar, View.TRANSLATION_X, 0, letterSideBar.getWidth());
                anim.setDuration(80);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.addListener(new AnimatorListenerAdapter() {
                    private void hide() {
                        letterSideBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        hide();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        hide();
                    }
                });
                anim.start();
            }
        }

        @Override
        public int getItemCount() {
            List<GroupMember> list = TextUtils.isEmpty(keyword) || filteredMembers == null ? dataList : filteredMembers;
            // Reports 0 when there is no list, so an adapter without data shows nothing.
            return list == null ? 0 : list.size();
        }

        /**
         * Caches the row's child views. The subtitle is hidden once at creation, and this screen
         * never shows it.
         */
        public class MemberViewHolder extends BaseRecyclerViewHolder {
            public TextView sectionView;
            public AvatarImageView avatarView;
            public TextView nameView;
            public TextView subtitleView;
            public CheckBox checkBox;
            public View clickView;

            public MemberViewHolder(View itemView) {
                super(itemView);
                sectionView = itemView.findViewById(R.id.section);
                avatarView = itemView.findViewById(R.id.avatar);
                nameView = itemView.findViewById(R.id.title);
                subtitleView = itemView.findViewById(R.id.subtitle);
                checkBox = itemView.findViewById(R.id.checkbox);
                clickView = itemView.findViewById(R.id.click_view);

                subtitleView.setVisibility(View.GONE);
            }
        }
    }

}
