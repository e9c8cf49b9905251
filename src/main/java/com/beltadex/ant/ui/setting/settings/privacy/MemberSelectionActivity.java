/*
 * Builds a member picker: friends are loaded from the local recipient database on an IO thread,
 * each gets an uppercase first pinyin letter or "#", and they are sorted into letter sections
 * shown in a RecyclerView with a letter side bar and a search box. loadRecipients fills
 * letterPositions and the two section sets, which onBindViewHolder and the side bar then read on
 * the main thread. Taps toggle a recipient's local_selected flag and its membership in
 * selectedRecipients; recipients named in the exclude extra start checked and locked. onDoneClick
 * sends the selected addresses, minus the local number, to the white list when type is 1 and to
 * the black list otherwise, finishing with RESULT_OK on success. Selections can also be removed
 * from the search view or by an EventBus message with code 1010.
 */
package com.beltadex.ant.ui.setting.settings.privacy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.events.RefreshEvent;
import com.beltadex.ant.jobs.DelBlackOrWhiteJob;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.friends.GroupMemberSelectionActivity;
import com.beltadex.ant.ui.view.GroupMemberSelectionSearchView;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.ui.view.letterView.ZzLetterSideBar;
import com.beltadex.ant.ui.view.letterView.adapter.BaseRecyclerViewHolder;
import com.beltadex.ant.ui.view.letterView.adapter.RecycleViewBaseAdapter;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.OnlineStatusFormatter;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.ToastUtil;
import app.shared.core.util.sort.NameMatchComparator;
import app.shared.core.util.sort.PinyinFirstCharComparator;
import app.shared.core.util.sort.PinyinMatchComparator;
import com.beltadex.ant.util.comparator.RecipientLetterComparator;
import com.beltadex.ant.ui.view.letterView.LetterSideBarListener;
import com.beltadex.ant.ui.pinyin.PinyinFormat;
import com.beltadex.ant.ui.pinyin.PinyinHelper;
import com.beltadex.ant.ui.pinyin.PinyinLetterComparator;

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
import org.whispersystems.signalservice.api.push.exceptions.PermissionDeniedException;
import org.whispersystems.signalservice.api.push.exceptions.ServiceErrorException;
import org.whispersystems.signalservice.api.push.exceptions.TimeOutException;
import org.whispersystems.signalservice.internal.push.LetterBaseBean;
import org.whispersystems.signalservice.internal.push.ResNumber;

import com.beltadex.ant.theme.ThemeColors;

import utils.recyclerview.decoration.LetterSortedUserListItemDecoration;

/**
 * 需要使用联系人选择成员时
 *
 */
public class MemberSelectionActivity extends PassphraseRequiredActionBarActivity {

    /**
     * Chooses the submit path in onDoneClick: 1 means white list, any other value means black
     * list. It defaults to 1, as does a missing "Type" extra.
     */
    public int type = 1;

    /**
     * Intent extra keys. The user extra is a string searched by containsAddress for whole
     * addresses; the number extra is read with a default of 1.
     */
    public static final String EXTRA_EXCLUDE_USER = "EXTRA_EXCLUDE_USER";
    public static final String EXTRA_EXCLUDE_USER_NUM = "EXTRA_EXCLUDE_USER_NUM";

    public View doneButton;
    public TextView letterHintView;
    public ZzLetterSideBar letterSideBar;
    public RecyclerView recyclerView;
    public GroupMemberSelectionSearchView searchView;
    public ImmersiveTitleBar titleBar;
    public View emptyView;
    /**
     * 选中的成员
     */
    public ArrayList<Recipient> selectedRecipients = new ArrayList<>();
    public String excludeUser;
    public int excludeUserNum;
    public MemberAdapter adapter;
    /**
     * 字母表对应的position(position是集合列表的序号, 数据来源于通讯录)
     */
    public SparseIntArray letterPositions = new SparseIntArray();
    //用来标记一个索引区内，position开始的地方结束的地方
    public HashSet<Integer> sectionEndPositions = new HashSet<>();
    /**
     * The start set holds the index where each letter section begins, and the end set holds the
     * last index of each section. Both index the sorted, unfiltered list, are rebuilt on the IO
     * thread in loadRecipients, and are read on the main thread while binding.
     */
    public HashSet<Integer> sectionStartPositions = new HashSet<>();


    /**
     * Passes only the type, so excludeUser is read as null, nothing is preselected, and
     * excludeUserNum falls back to 1.
     */
    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, MemberSelectionActivity.class).putExtra("Type", type));
    }

    /**
     * A null or empty excludeUser is stored as "", so both cases lead to no locked recipients.
     */
    public static void startWithExcludeUser(Context context, int type, String excludeUser, int excludeUserNum) {
        context.startActivity(new Intent(context, MemberSelectionActivity.class).putExtra("Type", type).putExtra(EXTRA_EXCLUDE_USER, TextUtils.isEmpty(excludeUser) ? "" : excludeUser)
                .putExtra(EXTRA_EXCLUDE_USER_NUM, excludeUserNum));
    }

    /**
     * Runs on the main thread with the single emission from loadRecipients: first is the sorted
     * recipient list, second is the sorted list of distinct section letters. The adapter gets the
     * list even when it is empty, so any earlier data is replaced.
     */
    private void onDataLoaded(Pair<List<Recipient>, List<String>> dataArray) throws Exception {
        LogUtil.error("testselectionmember", "load data->" + dataArray.first());
        if (dataArray.first().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            letterSideBar.setVisibility(View.GONE);
        } else {
            letterSideBar.setLetters(dataArray.second());
            letterSideBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // setData re-applies any active keyword, so a query typed before loading finished still
        // filters the new list.
        adapter.setData(dataArray.first());
        updateTitle(excludeUserNum);
        updateDoneButton();
    }

    @SuppressLint("StaticFieldLeak")
    public final void submitBlackList(List<String> addresses) {
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, String>() {
            // Written only in doInBackground and read in onPostExecute. AsyncTask runs these in
            // that order, so the message set on the background thread is the one shown.
            public String errorMessage = "";

            @Override
            public @Nullable
            String doInBackground(Void... voids) {
                try {
                    manager.setBlackList(new ResNumber(addresses));
                    return "1";
                } catch (TimeOutException e) {//请求超时
                    return "3";
                } catch (PermissionDeniedException e) {//权限异常
                    return "5";
                } catch (ServiceErrorException e) {//其他错误
                    // The server's exception message is wrapped in the server_error_s format
                    // string for the toast.
                    errorMessage = String.format(getBaseContext().getString(R.string.server_error_s), e.getMessage());
                    return "6";
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onPostExecute(@Nullable String finalAction) {
                ProgressDialogUtil.dismiss();
                if (finalAction != null) {
                    // On success, posts a RefreshEvent so subscribers can reload, returns
                    // RESULT_OK with an empty intent, and closes the screen. Every other code
                    // keeps the screen open so the user can retry.
                    if ("1".equals(finalAction)) {
                        EventBusUtils.post(new RefreshEvent());
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if ("3".equals(finalAction)) {//请求超时
                        ToastUtil.showToast(MemberSelectionActivity.this, R.string.request_timeout);
                    } else if ("5".equals(finalAction)) {//权限异常
                        ToastUtil.showToast(MemberSelectionActivity.this, R.string.group_no_permission);
                    } else if ("6".equals(finalAction)) {//其他错误
                        ToastUtil.showToast(MemberSelectionActivity.this, errorMessage);
                    }
                } else {
                    // A null code means an exception other than the three handled types; its stack
                    // trace has already been printed.
                    ToastUtil.showToast(MemberSelectionActivity.this, R.string.request_failed);
                }
                // This runs after every outcome, failures included, and enqueues a
                // DelBlackOrWhiteJob of type White for the same addresses.
                ApplicationContext.getInstance().getJobManager().add(new DelBlackOrWhiteJob(getBaseContext(), addresses, DelBlackOrWhiteJob.Type.White));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public final void submitWhiteList(List<String> addresses) {
        ProgressDialogUtil.show(this, false);
        new AsyncTask<Void, Void, String>() {
            public String errorMessage = "";

            @Override
            public @Nullable
            String doInBackground(Void... voids) {
                try {
                    manager.setWhiteList(new ResNumber(addresses));
                    return "1";
                } catch (TimeOutException e) {//请求超时
                    return "3";
                } catch (PermissionDeniedException e) {//权限异常
                    return "5";
                } catch (ServiceErrorException e) {//其他错误
                    errorMessage = String.format(getBaseContext().getString(R.string.server_error_s), e.getMessage());
                    return "6";
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onPostExecute(@Nullable String finalAction) {
                ProgressDialogUtil.dismiss();
                if (finalAction != null) {
                    if ("1".equals(finalAction)) {
                        EventBusUtils.post(new RefreshEvent());
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if ("3".equals(finalAction)) {//请求超时
                        ToastUtil.showToast(MemberSelectionActivity.this, R.string.request_timeout);
                    } else if ("5".equals(finalAction)) {//权限异常
                        ToastUtil.showToast(MemberSelectionActivity.this, R.string.group_no_permission);
                    } else if ("6".equals(finalAction)) {//其他错误
                        ToastUtil.showToast(MemberSelectionActivity.this, errorMessage);
                    }
                } else {
                    ToastUtil.showToast(MemberSelectionActivity.this, R.string.request_failed);
                }

                ApplicationContext.getInstance().getJobManager().add(new DelBlackOrWhiteJob(getBaseContext(), addresses, DelBlackOrWhiteJob.Type.Black));
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 根据选择的人来刷新toolbar上的确定按钮
     */
    public final void updateDoneButton() {
        // Locked recipients are preloaded into selectedRecipients, so Done can be enabled before
        // the user taps anything.
        doneButton.setEnabled(!selectedRecipients.isEmpty());
    }

    /**
     * Must run after the adapter and views exist, because loadRecipients delivers its result
     * straight into them.
     */
    public final void readIntentExtras() {
        excludeUser = getIntent().getStringExtra(EXTRA_EXCLUDE_USER);
        // Missing extras fall back to 1 for both the member count and the type.
        excludeUserNum = getIntent().getIntExtra(EXTRA_EXCLUDE_USER_NUM, 1);
        type = getIntent().getIntExtra("Type", 1);
        loadRecipients();
    }

    /**
     * 加载本地通讯录数据
     */
    @SuppressLint("StaticFieldLeak")
    public final void loadRecipients() {
        Flowable.create(new FlowableOnSubscribe<Pair<List<Recipient>, List<String>>>() {
            @Override
            public void subscribe(FlowableEmitter<Pair<List<Recipient>, List<String>>> emitter) {
                List<Recipient> dataList = DatabaseFactory.getRecipientDatabase(getApplicationContext()).getFriends();
                //将已经在群里的人加到已选列表里面
                Set<String> letterSet = new HashSet<>();
                final int allListSize = dataList.size();
                int lastItemIndex = allListSize - 1;

                // An address counts as excluded when it stands whole in excludeUser, not as part of
                // a longer number. Such recipients are locked as already-members and preloaded into
                // selectedRecipients from this background thread.
                for (int i = allListSize - 1; i >= 0; i--) {
                    Recipient recipient = dataList.get(i);
                    String address = recipient.getAddress().serialize();
                    if (!TextUtils.isEmpty(excludeUser) && GroupMemberSelectionActivity.containsAddress(excludeUser, address)) {
                        // A locked recipient is later bound checked, disabled and non-clickable.
                        // It stays in selectedRecipients, so its address is submitted with the
                        // rest.
                        recipient.group_alreadyGroupMember = true;
                        selectedRecipients.add(recipient);
                    } else {
                        recipient.group_alreadyGroupMember = false;
                    }
                    TextUtils.equals(address, PreferenceUtil.getLocalNumber(getApplicationContext()));
                }
                // Derives each section letter from the pinyin of the name. For example, pinyin
                // "zhang" gives "Z", while empty pinyin or a first character outside A–Z, such as
                // a digit, gives "#". letterSet keeps only distinct letters for the side bar.
                for (int i = 0; i < allListSize; i++) {
                    Recipient recipient = dataList.get(i);
                    // 获取拼音
                    String pinyin = PinyinHelper.convertToPinyinString(recipient.getName(), "", PinyinFormat.WITHOUT_TONE);
                    // 取出该Item的拼音的首字母
                    String firstCharacter = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();

                    // 正则表达式，判断首字母是不是A-Z
                    if (firstCharacter.matches("[A-Z]")) {
                        recipient.setLetter(firstCharacter);
                        letterSet.add(firstCharacter);
                    } else {
                        recipient.setLetter("#");
                        letterSet.add("#");
                    }
                }
                // 将list排序，使有相同首字母的item在一起
                Collections.sort(dataList, new RecipientLetterComparator());
                List<String> letters = new ArrayList<>(letterSet);
                // The side bar shows letters in the order PinyinLetterComparator gives, which is
                // independent of the recipient sort.
                Collections.sort(letters, new PinyinLetterComparator());
                // The maps are rebuilt from scratch on every load, because they are shared with
                // the adapter and stale indexes would mark the wrong rows.
                letterPositions.clear();
                sectionEndPositions.clear();
                sectionStartPositions.clear();
                // pre holds the letter of the previous row, so only the first row of each run
                // opens a section. Trace for letters A, A, B: i=0 gives A→0 and start {0}; i=1 is
                // skipped; i=2 gives B→2, start {0,2} and end {1}; the last-index rule adds end 2.
                Character pre = null;
                for (int i = 0; i < allListSize; i++) {
                    LetterBaseBean recipient = dataList.get(i);
                    // This check comes before the letter test, so the final row always ends a
                    // section, even without a letter. In a one-item list, index 0 is both a start
                    // and an end.
                    if (i == lastItemIndex) {
                        sectionEndPositions.add(i);
                    }
                    if (recipient != null && !TextUtils.isEmpty(recipient.getLetter())) {
                        char c = recipient.getLetter().toUpperCase().charAt(0);
                        if (pre != null && c == pre) {
                            sectionStartPositions.remove(i);
                            continue;
                        } else {
                            pre = c;
                        }
                        // The key is the letter's char code, such as 'B' → 66. SparseIntArray.get
                        // returns 0 for an absent key, so an unknown letter scrolls to the top.
                        letterPositions.put(c, i);
                        sectionStartPositions.add(i);
                        if (i != 0) {
                            sectionEndPositions.add(i - 1);
                        }
                    }
                }
                emitter.onNext(new Pair<>(dataList, letters));
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(dataArray -> {
            onDataLoaded(dataArray);
        }, throwable -> {
            throwable.printStackTrace();
        });
    }

    public final void updateTitle(int exisitingGroupMemberNum) {
        // The title text is always the last_online_select_members string.
        titleBar.setTitle(getString(R.string.last_online_select_members));

    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        super.onCreate(savedInstanceState, ready);

        setContentView(R.layout.member_selection);

        titleBar = findViewById(R.id.toolbar);
        doneButton = findViewById(R.id.selection_done);
        searchView = findViewById(R.id.search);
        recyclerView = findViewById(R.id.recycle_view);
        emptyView = findViewById(R.id.layout_empty);
        letterSideBar = findViewById(R.id.letter_sidebar);
        letterHintView = findViewById(R.id.letter_hint);

        // With no item animator, the notifyItemChanged calls made on each checkbox toggle rebind
        // the row directly, without a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MemberAdapter(this);
        recyclerView.setAdapter(adapter);

        // The side bar scrolls the list through adapter.getPositionForLetter and uses
        // letterHintView for the hint; both listener callbacks are empty.
        letterSideBar.attach(recyclerView, adapter, letterHintView, new LetterSideBarListener() {
            @Override
            public void onTouchUp() {

            }

            @Override
            public void onLetterChanged(String letter, int position) {

            }
        });

        // The search text drives adapter.filter. Removing a chip-like item from the search view
        // passes the object to removeSelected, which ignores objects not in the selection.
        searchView.setSelectionViewOperationListener(new GroupMemberSelectionSearchView.SelectionViewOperationListener() {
            @Override
            public void onSearch(String query) {
                adapter.filter(query);
            }

            @Override
            public void onItemRemoved(Object object) {
                removeSelected(object);
            }
        });
        readIntentExtras();
        EventBusUtils.register(this);

        // The item views carry an isSectionEnd tag set in onBindViewHolder, taken from
        // sectionEndPositions.
        recyclerView.addItemDecoration(new LetterSortedUserListItemDecoration());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag calls the search view's showSearchKeyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    searchView.showSearchKeyboard();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (selectedRecipients) {
            for (Recipient selected : selectedRecipients) {
                selected.local_selected = false;
            }
            selectedRecipients.clear();
        }
        EventBusUtils.unregister(this);
        searchView.resetSearch();
    }

    /**
     * Every entry in selectedRecipients is included, locked ones too, except the recipient whose
     * serialized address equals the local number. An empty result is still submitted.
     */
    public void onDoneClick(View view) {
        List<String> addresses = new ArrayList<>();
        for (Recipient selection : selectedRecipients) {
            if (!TextUtils.equals(PreferenceUtil.getLocalNumber(this), selection.getAddress().serialize())) {//不是自己
                addresses.add(selection.getAddress().serialize());
            }
        }
        if (type == 1) {
            submitWhiteList(addresses);
        } else {
            submitBlackList(addresses);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDeleteEvent(EventMessage<String> msg) {
        switch (msg.getCode()) {
            case 1010:
                String address = msg.getData();
                synchronized (selectedRecipients) {
                    for (Recipient recipient : selectedRecipients) {
                        if (address.equals(recipient.getAddress().serialize())) {
                            removeSelected(recipient);
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only an object actually in the selection has its flag cleared, its visible row rebound and
     * the title refreshed. The Done button is updated in every case. A locked recipient removed
     * here keeps group_alreadyGroupMember, so its row still binds as checked.
     */
    public final void removeSelected(Object object) {
        if (selectedRecipients.remove(object)) {
            ((Recipient) object).local_selected = false;
            // The index is looked up in the list currently shown, filtered or not.
            int index = (TextUtils.isEmpty(adapter.keyword) || adapter.filteredList == null ? adapter.dataList : adapter.filteredList).indexOf(object);
            if (index >= 0) {
                adapter.notifyItemChanged(index);
            }
            updateTitle(excludeUserNum + selectedRecipients.size());
        }
        updateDoneButton();
    }

    /**
     * Shows filteredList when a keyword is set and a filtered list exists, and dataList otherwise.
     * Positions stored in view tags refer to whichever list is shown, and getItemCount, getItemAt
     * and removeSelected must all make the same choice.
     */
    public class MemberAdapter extends RecycleViewBaseAdapter<Recipient, MemberAdapter.MemberViewHolder> {
        public List<Recipient> filteredList;
        public String keyword;

        public MemberAdapter(Context context) {
            // Starts with an empty list until onDataLoaded calls setData.
            super(context, Collections.emptyList());
        }

        @Override
        public int getHeaderCount() {
            return 0;
        }

        @Override
        public int getItemCount() {
            List<Recipient> list = TextUtils.isEmpty(keyword) || filteredList == null ? dataList : filteredList;
            // A null list counts as empty, so the RecyclerView can lay out before any data
            // arrives.
            return list == null ? 0 : list.size();
        }

        @Override
        public int getPositionForLetter(int section) {
            // section is a letter's char code, matching the keys written in loadRecipients.
            return letterPositions.get(section);
        }

        @Override
        public void setData(List<Recipient> list) {
            // setData locks the same adapter monitor that filter holds while reading dataList, so
            // the list is not swapped during a filter pass.
            synchronized (this) {
                super.setData(list);
            }
            if (!TextUtils.isEmpty(keyword)) {
                filter(keyword);
            }
        }

        public final Recipient getItemAt(int position) {
            List<Recipient> recipients = !TextUtils.isEmpty(keyword) && filteredList != null ? filteredList : dataList;
            return recipients.get(position);
        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MemberViewHolder(MemberSelectionActivity.this.getLayoutInflater().inflate(R.layout.member_selection_item, recyclerView, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            Recipient recipient = getItemAt(position);
            // The section sets index the unfiltered list, so headers are hidden while searching;
            // otherwise filtered rows would pick up headers from unrelated positions.
            holder.letterView.setVisibility(TextUtils.isEmpty(keyword) && sectionStartPositions.contains(position) ? View.VISIBLE : View.GONE);
            holder.letterView.setText(recipient.getLetter());
            // A locked row shows checked whatever its local_selected value is, and its checkbox is
            // disabled.
            holder.checkBox.setChecked(recipient.group_alreadyGroupMember || recipient.local_selected);
            holder.checkBox.setEnabled(!recipient.group_alreadyGroupMember);
            holder.nameView.setText(recipient.getName());
            holder.avatarView.setAvatar(AvatarCacheFactory.with(getApplicationContext()), recipient, true);
            // The local user's own row shows the self status text in the highlight color instead
            // of an online status.
            if (TextUtils.equals(recipient.getAddress().serialize(), PreferenceUtil.getLocalNumber(getApplicationContext()))) {
                holder.statusView.setText(R.string.online_status_self);
                holder.statusView.setTextColor(ThemeColors.getInstance().getColor(R.color.search_highlight));
            } else {
                bindOnlineStatus(recipient, holder.statusView);
            }
            // Locked rows get no listener and are made non-clickable. Other rows carry the
            // recipient and the bound position in tags for itemClickListener.
            holder.clickableView.setOnClickListener(recipient.group_alreadyGroupMember ? null : itemClickListener);
            holder.clickableView.setClickable(!recipient.group_alreadyGroupMember);
            holder.clickableView.setTag(R.id.recipient, recipient);
            holder.clickableView.setTag(R.id.position_key, position);
            holder.itemView.setTag(R.id.isSectionEnd, sectionEndPositions.contains(position));
        }

        @Override
        public MemberViewHolder createHeaderViewHolder(View view, int headerViewType) {
            return null;
        }

        /**
         * An empty text clears the filter, shows the whole list and slides the side bar back in
         * over 100 ms, from its width to 0. A non-empty text builds filteredList and slides the
         * side bar out.
         */
        public void filter(String text) {
            keyword = text;
            if (TextUtils.isEmpty(text)) {
                if (filteredList != null) {
                    filteredList.clear();
                }
                filteredList = null;
                notifyDataSetChanged();
                if (letterSideBar.getVisibility() != View.VISIBLE) {
                    letterSideBar.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(letterSideBar, View.TRANSLATION_X, letterSideBar.getWidth(), 0).setDuration(100);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.start();
                }
            } else {
                synchronized (this) {
                    // 过滤的对象
                    List<Recipient> nameMatchContacts = new ArrayList<>();
                    List<Recipient> pinyinContacts = new ArrayList<>();
                    List<Recipient> firstPinyinContacts = new ArrayList<>();

                    final int CountryContactSize = dataList.size();
                    String lowerText = text.toLowerCase();
                    for (int i = 0; i < CountryContactSize; i++) {
                        Recipient recipient = dataList.get(i);
                        // Each recipient lands in at most one tier, because of the continue
                        // statements. Remarks or profile name containing the query, ignoring case,
                        // come first; then full pinyin; then pinyin initials. For example, "zs"
                        // against pinyin "zhangsan" misses the full pinyin but matches the
                        // initials "zs", so that recipient goes to the third tier.
                        if (!TextUtils.isEmpty(recipient.getRemarks()) && recipient.getRemarks().toLowerCase().contains(lowerText)) {
                            nameMatchContacts.add(recipient);
                            continue;
                        }
                        if (recipient.getProfileName().toLowerCase().contains(lowerText)) {
                            nameMatchContacts.add(recipient);
                            continue;
                        }
                        if (!TextUtils.isEmpty(recipient.getPinyin())) {
                            if (recipient.getPinyin().toLowerCase().contains(lowerText)) {
                                pinyinContacts.add(recipient);
                            } else if (recipient.getPinyinFirstChar().toLowerCase().contains(lowerText)) {
                                firstPinyinContacts.add(recipient);
                            }
                        }
                    }
                    // Each tier is ordered by its own query-aware comparator, and the tiers are
                    // joined in order: name matches, pinyin matches, then initial matches.
                    Collections.sort(nameMatchContacts, new NameMatchComparator(text));
                    Collections.sort(pinyinContacts, new PinyinMatchComparator(text));
                    Collections.sort(firstPinyinContacts, new PinyinFirstCharComparator(text));

                    filteredList = new ArrayList<>();
                    filteredList.addAll(nameMatchContacts);
                    filteredList.addAll(pinyinContacts);
                    filteredList.addAll(firstPinyinContacts);
                    notifyDataSetChanged();
                    // The slide-out runs only while the bar is visible. It takes 80 ms and hides
                    // the bar on end or cancel, so later keystrokes do not animate it again.
                    if (letterSideBar.getVisibility() == View.VISIBLE) {
                        letterSideBar.setVisibility(View.VISIBLE);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(letterSideBar, View.TRANSLATION_X, 0, letterSideBar.getWidth()).setDuration(80);
                        animator.setInterpolator(new AccelerateInterpolator());
                        animator.addListener(new AnimatorListenerAdapter() {
                            public final void hide() {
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
                        animator.start();
                    }
                }
            }
        }

        /**
         * A recipient counts as offline when it is blocked, marked blocked in the database, or not
         * a friend there, which means up to two database lookups per bind. The formatter returns
         * the text and a flag that picks between two colors.
         */
        public final void bindOnlineStatus(Recipient recipient, TextView statusView) {
            statusView.setVisibility(View.VISIBLE);
            String remoteAddress = recipient.getAddress().serialize();
            boolean isOffline = recipient.isBlocked() || DatabaseFactory.getRecipientDatabase(getApplicationContext()).isBlocked(remoteAddress) || !DatabaseFactory.getRecipientDatabase(getApplicationContext()).isFriend(remoteAddress);
            android.util.Pair<String, Boolean> status = OnlineStatusFormatter.format(getApplicationContext(), isOffline, recipient.getOnlineStatus());
            statusView.setTextColor(ThemeColors.getInstance().getColor(status.second ? R.color.member_tag_text_selected : R.color.record_text_incoming));
            statusView.setText(status.first);
        }

        /**
         * Toggles the recipient's flag, rebinds the row at the stored position, and adds or
         * removes the recipient in selectedRecipients under its lock. Then it refreshes the title
         * and the Done button.
         */
        public View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (view.getTag(R.id.recipient) instanceof Recipient) {
                    Recipient recipient = (Recipient) view.getTag(R.id.recipient);
                    recipient.local_selected = !recipient.local_selected; //设置选择状态
                    notifyItemChanged((int) view.getTag(R.id.position_key));
                    synchronized (selectedRecipients) {
                        if (!recipient.local_selected) {
                            selectedRecipients.remove(recipient);
                        } else {
                            selectedRecipients.add(recipient);
                        }
                    }
                    updateTitle(excludeUserNum + selectedRecipients.size());
                    updateDoneButton();
                }
            }
        };

        /**
         * Caches the subviews of one member_selection_item row. clickableView is the tap target,
         * and the checkbox only reflects the state set during binding.
         */
        public class MemberViewHolder extends BaseRecyclerViewHolder {
            public TextView letterView;
            public CheckBox checkBox;
            public TextView nameView;
            public AvatarImageView avatarView;
            public TextView statusView;
            public View clickableView;

            public MemberViewHolder(@NonNull View itemView) {
                super(itemView);
                letterView = itemView.findViewById(R.id.letter);
                avatarView = itemView.findViewById(R.id.avatar);
                nameView = itemView.findViewById(R.id.title);
                statusView = itemView.findViewById(R.id.status_or_number);
                checkBox = itemView.findViewById(R.id.checkbox);
                clickableView = itemView.findViewById(R.id.group_clickable_area);
            }
        }
    }
}
