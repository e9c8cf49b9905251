/*
 * Screen for picking friends to invite into a new group. On create it reads the intent extras,
 * then loads friends on an IO thread, marks those already named in the exclude string as existing
 * members, and sorts the rest into letter sections before showing them on the main thread. Row
 * taps and search-view removals add to or remove from the shared selectedRecipients list. Each
 * change refreshes the title count and the done button. The done button passes the selected
 * addresses, minus the local user, to NewCreateGroupActivity. The search keyword switches the
 * adapter between the full sorted list and a ranked filtered list, and slides the letter side bar
 * out or back in.
 */
package com.beltadex.ant.ui.friends;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.group.NewCreateGroupActivity;
import com.beltadex.ant.ui.view.GroupMemberSelectionSearchView;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.ui.view.letterView.ZzLetterSideBar;
import com.beltadex.ant.ui.view.letterView.adapter.BaseRecyclerViewHolder;
import com.beltadex.ant.ui.view.letterView.adapter.RecycleViewBaseAdapter;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.ui.pinyin.PinyinFormat;
import com.beltadex.ant.ui.pinyin.PinyinHelper;
import com.beltadex.ant.ui.pinyin.PinyinLetterComparator;
import com.beltadex.ant.ui.view.letterView.LetterSideBarListener;
import com.beltadex.ant.util.OnlineStatusFormatter;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import app.shared.core.util.sort.NameMatchComparator;
import app.shared.core.util.sort.PinyinFirstCharComparator;
import app.shared.core.util.sort.PinyinMatchComparator;
import com.beltadex.ant.util.comparator.RecipientLetterComparator;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.libsignal.util.Pair;
import org.whispersystems.signalservice.internal.push.LetterBaseBean;

import utils.recyclerview.decoration.LetterSortedUserListItemDecoration;

/**
 * Holds the views, the section tables built during loading, and the selection state that the
 * adapter and the listeners share.
 */
public class NewGroupMemberSelectionActivity extends PassphraseRequiredActionBarActivity {
    public ImmersiveTitleBar titleBar;
    public View doneButton;
    public GroupMemberSelectionSearchView searchView;
    public RecyclerView recyclerView;
    public MemberAdapter adapter;
    public View emptyView;
    public ZzLetterSideBar letterSideBar;
    public TextView floatingLetter;

    /**
     * Filled in loadRecipients with the uppercase first letter as key and the index of that
     * letter's first row in the sorted list as value.
     */
    public SparseIntArray letterPositions = new SparseIntArray();//数据=首字母 表=position
    /**
     * Indices in the unfiltered sorted list of the last row of each letter group; the final row is
     * always included.
     */
    public HashSet<Integer> lastItemPositions = new HashSet<>();
    /**
     * Indices in the unfiltered sorted list where a new letter group starts; used to show the
     * letter header on a row.
     */
    public HashSet<Integer> firstLetterPositions = new HashSet<>();

    public int groupType = 0;
    /**
     * Selection limit, replaced in readIntentExtras by 500 when groupType is 1 and 100 otherwise.
     */
    public int maxMembers = 500;
    /**
     * Friend addresses already in the group, matched by substring containment against each
     * friend's serialized address.
     */
    public String excludeUser;
    public String groupId;
    public int excludeUserNum;//排除的人数
    /**
     * Holds both the existing members added during loading and the friends the user taps. It is
     * changed from the IO loader and the main thread, so most changes lock on it.
     */
    public ArrayList<Recipient> selectedRecipients = new ArrayList<>();

    public static void launch(Context context, int type) {
        context.startActivity(new Intent(context, NewGroupMemberSelectionActivity.class).putExtra("groupType", type));
    }

    /**
     * A null or empty excludeUser is stored as an empty string, so no friend is marked as an
     * existing member.
     */
    public static void launchWithExclude(Context context, int type,String excludeUser,int num) {
        context.startActivity(new Intent(context, NewGroupMemberSelectionActivity.class).putExtra("groupType", type)
            .putExtra("EXTRA_EXCLUDE_USER",TextUtils.isEmpty(excludeUser)?"":excludeUser)
            .putExtra("EXTRA_EXCLUDE_USER_NUM", num));
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean b) {
        super.onCreate(savedInstanceState, b);
        setContentView(R.layout.activity_new_group_member_selection);
        titleBar = findViewById(R.id.container_title);
        doneButton = findViewById(R.id.btn_done);
        searchView = findViewById(R.id.search_view);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.empty_view);
        letterSideBar = findViewById(R.id.letterSideBar);
        floatingLetter = findViewById(R.id.floating_letter_text);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MemberAdapter(this);
        recyclerView.setAdapter(adapter);
        // The side bar is tied to the list and adapter for letter jumps; both callbacks are left
        // empty, so touching it has no extra effect here.
        letterSideBar.attach(recyclerView, adapter, floatingLetter, new LetterSideBarListener() {
            @Override
            public void onLetterChanged(String letter, int index) {

            }

            @Override
            public void onTouchUp() {

            }
        });
        // Typing re-runs the adapter filter, and removing a chip from the search view deselects
        // that recipient in the list as well.
        searchView.setSelectionViewOperationListener(new GroupMemberSelectionSearchView.SelectionViewOperationListener() {
            @Override
            public void onSearch(String keyword) {
                adapter.filter(keyword);
            }

            @Override
            public void onItemRemoved(Object recipient) {
                deselectRecipient(recipient);
            }
        });
        // Must run after the adapter and views exist, because it starts the async load, and the
        // load result is written into the adapter and side bar.
        readIntentExtras();
        EventBusUtils.register(this);
        recyclerView.addItemDecoration(new LetterSortedUserListItemDecoration());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once the user starts dragging the list, the search view's showSearchKeyboard is
                // called.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    searchView.showSearchKeyboard();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears local_selected on each selected recipient before emptying the list, so the flag
        // does not stay set on those objects after the screen closes.
        synchronized (selectedRecipients) {
            for (Recipient recipient : selectedRecipients) {
                recipient.local_selected = false;
            }
            selectedRecipients.clear();
        }
        EventBusUtils.unregister(this);
        searchView.resetSearch();
    }

    /**
     * Collects serialized addresses of every selected recipient, existing members included, and
     * skips the one matching the local number.
     */
    public void onDoneClick(View view) {
        ArrayList<String> list = new ArrayList<>();
        for (Recipient recipient : selectedRecipients) {
            if(!TextUtils.equals(PreferenceUtil.getLocalNumber(this),recipient.getAddress().serialize())){
                list.add(recipient.getAddress().serialize());
            }
        }
        NewCreateGroupActivity.launch(this,groupType,list);
    }

    /**
     * The count passed in is excludeUserNum plus the current selection size, giving for example
     * "title(3)" with 1 excluded and 2 selected.
     */
    public final void updateTitle(int selectNum) {
        String title = getString(R.string.db_groups_invite_friends);
        titleBar.setTitle(title + "(" + selectNum + ")");
    }

    /**
     * Enabled whenever selectedRecipients holds anything, including existing members added during
     * loading.
     */
    public final void updateDoneButton() {
        doneButton.setEnabled(!this.selectedRecipients.isEmpty());
    }

    public final void readIntentExtras() {
        this.excludeUser = getIntent().getStringExtra("EXTRA_EXCLUDE_USER");
        // excludeUserNum defaults to 1 when the extra is absent.
        this.excludeUserNum = getIntent().getIntExtra("EXTRA_EXCLUDE_USER_NUM", 1);
        this.groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        this.groupType = getIntent().getIntExtra("groupType", 0);
        // Type 1 allows 500 members; any other type, including the default 0, allows 100.
        if (groupType == 1) {
            maxMembers = 500;
        } else {
            maxMembers = 100;
        }
        // Loading depends on excludeUser, so the extras must be read before it starts.
        loadRecipients();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDeleteEvent(EventMessage<String> event) {
        // Only event code 1010 is handled; its data is a serialized address to drop from the
        // selection.
        if (event.getCode() == 1010) {
            final String id = event.getData();
            synchronized (selectedRecipients){
                for (Recipient recipient : selectedRecipients) {
                    if (id.equals(recipient.getAddress().serialize())) {
                        // deselectRecipient removes from the list being iterated, so the loop must
                        // stop right away or the next iteration would throw
                        // ConcurrentModificationException.
                        deselectRecipient(recipient);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Accepts an Object because the search view hands back untyped items. Nothing changes except
     * the done button when the item was not selected.
     */
    public final void deselectRecipient(Object recipient) {
        if (selectedRecipients.remove(recipient)) {
            ((Recipient) recipient).local_selected = false;
            // The index is taken from the list that is currently shown.
            List<Recipient> shown = TextUtils.isEmpty(adapter.filterKeyword) || adapter.filteredList == null ? adapter.dataList : adapter.filteredList;
            // Uses the same list choice as getItemCount, so the refreshed row is the one on
            // screen; a recipient hidden by the filter gets no row refresh.
            int index = shown.indexOf(recipient);
            if (index >= 0) {
                adapter.notifyItemChanged(index);
            }
            updateTitle(excludeUserNum + selectedRecipients.size());
        }
        updateDoneButton();
    }

    /**
     * Groups of type 0 use the chat message and other types the other message; either is formatted
     * with maxMembers, e.g. 100.
     */
    public final void showMaxMembersToast() {
        String toast = "";
        boolean isNormalGroup = groupType == 0;
        if (isNormalGroup) {
            toast = getString(R.string.db_groups_max_selected_members_chat);
        } else {
            toast = getString(R.string.db_groups_max_selected_members_more);
        }
        ToastUtil.showToast(this, String.format(toast, maxMembers));
    }

    /**
     * Runs the database read and section building on an IO thread and delivers the sorted friends
     * with their sorted letters once on the main thread. Errors are only printed.
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadRecipients() {
        Flowable.create(new FlowableOnSubscribe<Pair<List<Recipient>, List<String>>>() {
            @Override
            public void subscribe(FlowableEmitter<Pair<List<Recipient>, List<String>>> e) {
                List<Recipient> contacts = DatabaseFactory.getRecipientDatabase(getApplicationContext()).getFriends();
                Set<String> letterSet = new HashSet<>();
                int size = contacts.size();
                // Walks the friends from last to first and adds existing members to
                // selectedRecipients in that order, so they count toward the limit and the done
                // list.
                for (int i = size - 1; i >= 0; i--) {
                    Recipient recipient = contacts.get(i);
                    String userId = recipient.getAddress().serialize();
                    //加入已有群成员
                    if (!TextUtils.isEmpty(excludeUser) && excludeUser.contains(userId)) {
                        recipient.group_alreadyGroupMember = true;
                        selectedRecipients.add(recipient);
                    } else {
                        recipient.group_alreadyGroupMember = false;
                    }
                    TextUtils.equals(userId,PreferenceUtil.getLocalNumber(getApplicationContext()));
                }
                // Takes the first pinyin letter of each name, without tone. A name converting to
                // "zhang" gets "Z"; an empty result or a non A-Z start such as a digit gets "#".
                for (int i = 0; i < size; i++) {
                    Recipient c = contacts.get(i);
                    String name = PinyinHelper.convertToPinyinString(c.getName(),"", PinyinFormat.WITHOUT_TONE);
                    String letter = TextUtils.isEmpty(name) ? "#" : name.substring(0, 1).toUpperCase();
                    if (letter.matches("[A-Z]")) {
                        c.setLetter(letter);
                        letterSet.add(letter);
                    } else {
                        c.setLetter("#");
                        letterSet.add("#");
                    }
                }
                // Rows must be sorted by letter before the section pass below, which only detects
                // a new group when the letter differs from the previous row's.
                Collections.sort(contacts, new RecipientLetterComparator());
                List<String> letters = new ArrayList<>(letterSet);
                // The side bar letters come from the set of letters in use, so only letters that
                // have friends appear.
                Collections.sort(letters, new PinyinLetterComparator());
                Character pos = null;
                letterPositions.clear();
                lastItemPositions.clear();
                firstLetterPositions.clear();
                // For sorted letters A, A, B this gives letterPositions A→0 and B→2,
                // firstLetterPositions {0, 2}, and lastItemPositions {1, 2}. Row 2 is added both
                // as the last row and as the last of B.
                for (int i = 0; i < size; i++) {
                    LetterBaseBean item = contacts.get(i);
                    //集合中的最后一项
                    if (i == size - 1) {
                        lastItemPositions.add(i);
                    }
                    if (item != null) {
                        String l = item.getLetter();
                        if (!TextUtils.isEmpty(l)) {
                            char c = l.toUpperCase().charAt(0);
                            // A change of first character starts a group and marks the previous
                            // row as the end of the prior group.
                            if (pos == null || c != pos) {
                                //按字母顺序排列，如果其的pos不相同，则说明是第一个首字母
                                pos = c;
                                letterPositions.put(pos, i);
                                firstLetterPositions.add(i);
                                //将前一个字母的最后一项改为true
                                if (i != 0) {
                                    lastItemPositions.add(i - 1);
                                }
                            } else {
                                //字母相同
                                firstLetterPositions.remove(i);
                            }
                        }
                    }
                }
                // The flowable emits exactly one pair, then completes.
                e.onNext(new Pair<>(contacts, letters));
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
            onDataLoaded(data);
        }, throwable -> {
            throwable.printStackTrace();
        });
    }

    /**
     * With no friends it shows the empty view and hides the side bar. Otherwise it passes the
     * letters to the side bar. The title starts at excludeUserNum.
     */
    private void onDataLoaded(Pair<List<Recipient>, List<String>> data) throws Exception {
        LogUtil.error("testselectionmember", "load data->" + data.first());
        if (data.first().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            letterSideBar.setVisibility(View.GONE);
        } else {
            letterSideBar.setLetters(data.second());
            letterSideBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        adapter.setData(data.first());
        updateTitle(excludeUserNum);
        updateDoneButton();

    }

    /**
     * Shows either the full sorted friend list or, while a keyword is set, the ranked filtered
     * list; positions in bind and click handling always refer to the list currently shown.
     */
    public class MemberAdapter extends RecycleViewBaseAdapter<Recipient, MemberAdapter.MemberViewHolder> {

        public MemberAdapter(Context context) {
            super(context, Collections.emptyList());
        }

        @Override
        public int getHeaderCount() {
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return letterPositions.get(position);
        }

        /**
         * The filtered list is used only when the keyword is non-empty and a filtered list exists;
         * otherwise the full list is used, and a null list counts as zero rows.
         */
        @Override
        public int getItemCount() {
            List<Recipient> listRecipient;
            if(TextUtils.isEmpty(filterKeyword)||filteredList==null){
                listRecipient = dataList;
            }else{
                listRecipient =filteredList;
            }
            if(listRecipient==null){
                return 0;
            }
            return listRecipient.size();
        }

        @Override
        public void setData(List<Recipient> data) {
            synchronized (this) {
                super.setData(data);
            }
            // Re-applies an active keyword so that data arriving during a search is shown
            // filtered, not as the full list.
            if (!TextUtils.isEmpty(filterKeyword)) {
                filter(filterKeyword);
            }
        }

        public final Recipient getItem(int position) {
            List<Recipient> listRecipient;
            if(TextUtils.isEmpty(filterKeyword)||filteredList==null){
                listRecipient = dataList;
            }else{
                listRecipient =filteredList;
            }
            return listRecipient.get(position);
        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.recipient_ranking_list_item, recyclerView, false);
            return new MemberViewHolder(view);
        }

        @Override
        public MemberViewHolder createHeaderViewHolder(View view, int viewType) {
            return null;
        }

        /**
         * Binds a row from the shown list, with row state decided by membership and selection
         * flags.
         */
        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int postion) {
            final Recipient recipient = getItem(postion);
            // Letter headers show only when no keyword is set, since firstLetterPositions indexes
            // the unfiltered list.
            holder.letterView.setVisibility(TextUtils.isEmpty(filterKeyword)  && firstLetterPositions.contains(Integer.valueOf(postion)) ? View.VISIBLE : View.GONE);
            holder.letterView.setText(recipient.getLetter());
            // Existing members appear checked and cannot be toggled, since their checkbox is
            // disabled and their row has no click listener.
            holder.checkBox.setChecked(recipient.group_alreadyGroupMember || recipient.local_selected);
            holder.checkBox.setEnabled(!recipient.group_alreadyGroupMember);
            holder.nameView.setText(recipient.getName());
            holder.avatarView.setAvatar(AvatarCacheFactory.with(getApplicationContext()), recipient, true);
            // The local user's row shows the self label in grey instead of an online status.
            if(TextUtils.equals(recipient.getAddress().serialize(),PreferenceUtil.getLocalNumber(getApplicationContext()))){
                holder.statusView.setText(R.string.db_common_self);
                holder.statusView.setTextColor(ThemeColors.getInstance().getColor(R.color.color_9b9b9b));
            }else{
                setStatusText(recipient,holder.statusView);
            }
            holder.selectView.setOnClickListener(recipient.group_alreadyGroupMember ? null : itemClickListener);
            holder.selectView.setClickable(!recipient.group_alreadyGroupMember);
            holder.selectView.setTag(R.id.id_recipient, recipient);
            // The shared click listener reads the recipient and row position back from these tags.
            holder.selectView.setTag(R.id.id_position, Integer.valueOf(postion));
            // Stores whether this position ends a letter group as a Boolean tag on the row view.
            holder.itemView.setTag(R.id.id_tag_list_item_bottom, lastItemPositions.contains(Integer.valueOf(postion)));
        }

        public String filterKeyword;
        public List<Recipient> filteredList;

        /**
         * A non-empty query builds a ranked list and slides the side bar away; an empty query
         * drops the filtered list and slides the side bar back.
         */
        public void filter(String query) {
            filterKeyword = query;
            if (!TextUtils.isEmpty(query)) {
                synchronized (this) {
                    List<Recipient> filteredNikeNames = new ArrayList<>();
                    List<Recipient> filteredPinyin = new ArrayList<>();
                    List<Recipient> filteredPinyinFirstChar = new ArrayList<>();
                    int size = dataList.size();
                    String lowerQuery = query.toLowerCase();
                    for (int i = 0; i < size; i++) {
                        Recipient recipient = dataList.get(i);
                        // Each friend goes into at most one bucket, checked in order: remarks or
                        // profile name, then full pinyin, then pinyin initials. Matching ignores
                        // case.
                        if (!TextUtils.isEmpty(recipient.getRemarks()) && recipient.getRemarks().toLowerCase().contains(lowerQuery)) {
                            filteredNikeNames.add(recipient);
                        } else if (recipient.getProfileName().toLowerCase().contains(lowerQuery)) {
                            filteredNikeNames.add(recipient);
                        } else if (!TextUtils.isEmpty(recipient.getPinyin())) {
                            if (recipient.getPinyin().toLowerCase().contains(lowerQuery)) {
                                filteredPinyin.add(recipient);
                            } else if (recipient.getPinyinFirstChar().toLowerCase().contains(lowerQuery)) {
                                filteredPinyinFirstChar.add(recipient);
                            }
                        }
                    }
                    Collections.sort(filteredNikeNames, new NameMatchComparator(query));
                    Collections.sort(filteredPinyin, new PinyinMatchComparator(query));
                    Collections.sort(filteredPinyinFirstChar, new PinyinFirstCharComparator(query));
                    // Name matches come first, then full pinyin matches, then initials matches,
                    // each sorted by its own comparator against the query.
                    filteredList = new ArrayList<>();
                    filteredList.addAll(filteredNikeNames);
                    filteredList.addAll(filteredPinyin);
                    filteredList.addAll(filteredPinyinFirstChar);
                    notifyDataSetChanged();
                    // Slides the bar right by its own width over 80 ms. It becomes GONE whether
                    // the animation ends or is cancelled, so a later empty query sees it hidden
                    // and brings it back.
                    if (letterSideBar.getVisibility() == View.VISIBLE) {
                        letterSideBar.setVisibility(View.VISIBLE);
                        ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(letterSideBar, View.TRANSLATION_X, 0.0F, letterSideBar.getWidth());
                        localObjectAnimator.setDuration(80L).setInterpolator(new AccelerateInterpolator());
                        localObjectAnimator.addListener(new AnimatorListenerAdapter() {
                            private void hideLetterSideBar() {
                                letterSideBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator paramAnonymousAnimator) {
                                super.onAnimationCancel(paramAnonymousAnimator);
                                hideLetterSideBar();
                            }

                            @Override
                            public void onAnimationEnd(Animator paramAnonymousAnimator) {
                                super.onAnimationEnd(paramAnonymousAnimator);
                                hideLetterSideBar();
                            }
                        });
                        localObjectAnimator.start();
                    }
                }
            } else {
                if (filteredList != null) {
                    filteredList.clear();
                }
                filteredList = null;
                notifyDataSetChanged();
                // Slides the bar back in over 100 ms only if a prior search hid it.
                if (letterSideBar.getVisibility() != View.VISIBLE) {
                    letterSideBar.setVisibility(View.VISIBLE);
                    ObjectAnimator localObjectAnimator = ObjectAnimator.ofFloat(letterSideBar, View.TRANSLATION_X, letterSideBar.getWidth(), 0.0F);
                    localObjectAnimator.setDuration(100L).setInterpolator(new DecelerateInterpolator());
                    localObjectAnimator.start();
                }
            }
        }

        public class MemberViewHolder extends BaseRecyclerViewHolder {
            public View selectView;
            public CheckBox checkBox;
            public TextView statusView;
            public AvatarImageView avatarView;
            public TextView nameView;
            public TextView letterView;

            public MemberViewHolder(View view) {
                super(view);
                letterView = view.findViewById(R.id.tv_flg);
                avatarView = view.findViewById(R.id.icon);
                nameView = view.findViewById(R.id.title);
                statusView = view.findViewById(R.id.status);
                checkBox = view.findViewById(R.id.cb_select);
                selectView = view.findViewById(R.id.item_bg);
            }
        }

        /**
         * Toggles local_selected for the tagged recipient, updates the shared selection under its
         * lock, and refreshes the row, title and done button.
         */
        public View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag(R.id.id_recipient) instanceof Recipient) {
                    Recipient recipient = (Recipient) view.getTag(R.id.id_recipient);
                    boolean isSelected = !recipient.local_selected;
                    if (isSelected) {
                        // Selected members include existing ones. With a limit of 100, a tap when
                        // 99 are selected gives 100 >= 100, so the toast shows and nothing is
                        // added.
                        if ((selectedRecipients.size() + 1) >= maxMembers) {
                            showMaxMembersToast();
                            return;
                        }
                    }
                    recipient.local_selected = isSelected;
                    // The position tag is the index in the list shown at bind time, so only that
                    // row is redrawn.
                    int position = (int) view.getTag(R.id.id_position);
                    adapter.notifyItemChanged(position);
                    synchronized (selectedRecipients){
                        if (!isSelected) {
                            selectedRecipients.remove(recipient);
                        } else {
                            selectedRecipients.add(recipient);
                        }
                    }
                    updateTitle(excludeUserNum+selectedRecipients.size());
                    updateDoneButton();
                }
            }
        };

        /**
         * Treats a friend as deleted when blocked, one-way deleted, or no longer a friend in the
         * database; the formatter then gives the label text and a flag that picks the colour.
         */
        public final void setStatusText(Recipient recipient, TextView textView) {
            textView.setVisibility(View.VISIBLE);
            String userId =recipient.getAddress().serialize();
            boolean deleted = recipient.isBlocked() || DatabaseFactory.getRecipientDatabase(getApplicationContext()).isOneWayDeleted(userId);
            deleted = deleted || !DatabaseFactory.getRecipientDatabase(getApplicationContext()).isFriend(userId);
            android.util.Pair<?, ?> statusType = OnlineStatusFormatter.format(getApplicationContext(), deleted, recipient.getOnlineStatus());
            // A true flag from the formatter selects the first colour and false the second.
            int iconId = (Boolean) statusType.second ? R.color.color_0fc09c : R.color.color_f0f3f5;

            textView.setTextColor(ThemeColors.getInstance().getColor(iconId));
            textView.setText((CharSequence) statusType.first);
        }
    }
}
