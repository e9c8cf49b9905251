/*
 * Shows a conversation's attachments in five tabs (images, videos, documents, audio, other) inside
 * a view pager that a radio group switches between. It also runs a shared edit mode in which the
 * user selects items across tabs and confirms them. initViews wires the buttons and the radio
 * listener and must run before initData, which builds the tabs, installs the pager adapter and
 * checks the first radio button. Attachment totals and selection commits run on the IO scheduler
 * through Flowable and report back on the main thread. The tabs receive this activity when they
 * are built, and its overridden methods expose the recipient, thread id, activity launching and
 * the selection-count update.
 */
package com.beltadex.ant.ui.chatfile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.events.ClosePageEvent;
import com.beltadex.ant.events.MediaPlayEvent;
import com.beltadex.ant.notifications.MessageNotifier;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;
import com.beltadex.ant.ui.view.ScrollableViewPager;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.audio.AudioPlayer;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.view.chat.state.ChatStateManager;
import app.ant.core.ui.attach.AttachTab;
import app.ant.core.ui.attach.AudioAttachTab;
import app.ant.core.ui.attach.DocumentAttachTab;
import app.ant.core.ui.attach.ImageAttachTab;
import app.ant.core.ui.attach.OtherAttachTab;
import app.ant.core.ui.attach.VideoAttachTab;
import app.ant.core.ui.listener.SafeClickListener;
import shared.app.core.ui.widget.dialog.AlertDialogBuilder;
import com.beltadex.ant.util.rx.ResultObserver;
import com.beltadex.ant.util.DensityUtil2;
import com.beltadex.ant.util.ViewUtil;

import io.reactivex.BackpressureStrategy;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天内媒体文件管理
 */
public class ChatAttachsOverviewActivity extends PassphraseRequiredActionBarActivity implements RadioGroup.OnCheckedChangeListener,AttachTab.AttachTabListener {

    public final static String TAG = ChatAttachsOverviewActivity.class.getSimpleName();


    /**
     * One slot per attachment type, filled in initData in the order images, videos, documents,
     * audio, other. The radio ids in onCheckedChanged map onto these same indices, and every loop
     * over the array assumes all five slots are set.
     */
    private AttachTab[] tabs = new AttachTab[5];

    private View loadingView;

    private FrameLayout frameContainer;

    private ScrollableViewPager viewPager;
    private TextView confirmButton;
    private View progressView;

    /**
     * Tab now shown in the pager. It is null until the first radio check calls selectTab, and
     * setEditMode does nothing while it is null.
     */
    private AttachTab currentTab;

    /**
     * Whether selection mode is on. setEditMode compares against it so a repeated request for the
     * same state is ignored, and onBackPressed checks it.
     */
    private boolean editMode;
    private TextView manageButton;
    private View attachPanel;
    /**
     * Animation currently sliding the panel, kept so that a new transition can end it before
     * starting its own.
     */
    private AnimatorSet animatorSet;

    private MediaPlayFragment mediaPlayFragment = null;

    private Recipient recipient;

    private long threadId;

    /**
     * Starts the screen for one conversation; the address travels under the "address" extra, which
     * initData reads back.
     */
    public static void launch(Context context, Address address){

        Intent intent = new Intent(context,ChatAttachsOverviewActivity.class);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    /**
     * Lets a tab launch another activity; the result comes back through onActivityResult, which
     * offers it to the tabs.
     */
    @Override
    public void startForResult(Intent intent,int requestCode) {
        startActivityForResult(intent,requestCode);
    }

    /**
     * Recipient and thread id are only meaningful after initData has run in onCreate.
     */
    @Override
    public Recipient getRecipient() {
        return recipient;
    }

    @Override
    public long getThreadId() {
        return threadId;
    }


    @Override
    public Activity getContext() {
        return this;
    }

    /**
     * Turns selection mode on or off across all tabs, updates the manage button label and resets
     * the confirm button to a count of zero. Entering shows the panel at once and slides it in
     * after layout; leaving slides the panel down first and only then hides it and updates the
     * tabs.
     */
    private void setEditMode(boolean shouldEdit) {

        if (currentTab == null) {
            return;
        }
        if (this.editMode == shouldEdit) {
            return;
        }

        this.editMode = shouldEdit;
        if (editMode) {
            manageButton.setSelected(true);
            manageButton.setText(R.string.cancel_en);
            // Ending a running slide-out fires its listener, which hides the panel, so this must
            // happen before the panel is made visible. Because editMode is already true here, that
            // listener's loop leaves the tabs in edit mode.
            if (animatorSet != null) {
                animatorSet.end();
            }
            attachPanel.setVisibility(View.VISIBLE);
            for(AttachTab attachTab : tabs){
                attachTab.setEditMode(editMode);
            }
            // No item is selected yet, so confirm starts disabled with a count of 0.
            confirmButton.setEnabled(false);
            confirmButton.setText(String.format(getString(R.string.attach_confirm_no_de),String.valueOf(0)));
            // The panel's height is only known after it has been laid out as visible, so the
            // slide-in waits for the next global layout.
            attachPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so the animation starts for only this one layout pass.
                    attachPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    animatorSet = new AnimatorSet();

                    ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(viewPager, View.TRANSLATION_Y, 0f, -attachPanel.getHeight());
                    // Moves the panel from one full height below its place up to rest, over 200 ms
                    // with deceleration.
                    animatorSet.playTogether(ObjectAnimator.ofFloat(attachPanel, View.TRANSLATION_Y, attachPanel.getHeight(), 0f));
                    animatorSet.setDuration(200);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            finishAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            finishAnimation();
                        }

                        private void finishAnimation() {
                        }
                    });

                    animatorSet.setInterpolator(new DecelerateInterpolator());

                    animatorSet.start();
                }
            });
        }else {
            manageButton.setSelected(false);
            manageButton.setText(R.string.edit_en);

            // Jumps any running slide-in to its end so that the two animations don't fight over
            // the panel's translation.
            if (animatorSet != null) {
                animatorSet.end();
            }

            animatorSet = new AnimatorSet();

            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(viewPager, View.TRANSLATION_Y, attachPanel.getHeight(),0f);
            // Moves the panel down by its own height over 100 ms.
            animatorSet.playTogether(ObjectAnimator.ofFloat(attachPanel, View.TRANSLATION_Y,0f, attachPanel.getHeight()));
            animatorSet.setDuration(100);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    finishAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    finishAnimation();
                }

                // Runs whether the slide-out ends or is cancelled. The loop passes the current
                // editMode, which is false unless edit mode was entered again before the slide-out
                // finished.
                private void finishAnimation() {

                   attachPanel.setVisibility(View.GONE);
                   confirmButton.setText(String.format(getString(R.string.attach_confirm_no_de),String.valueOf(0)));

                   for (AttachTab attachTab : tabs){
                       attachTab.setEditMode(editMode);
                   }
                }
            });

            animatorSet.start();
        }
    }

    /**
     * Reads the address from the launch intent, resolves the recipient and thread id, builds the
     * five tabs and attaches them to the pager, then defers the remaining setup to the first
     * layout.
     */
    private void initData() {
        Address address = getIntent().getParcelableExtra("address");
        recipient = Recipient.from(this, address, true);
        // The thread id is looked up with a recipient resolved against the application context.
        threadId = DatabaseFactory.getThreadDatabase(getApplicationContext()).getThreadIdFor(Recipient.from(getApplicationContext(), address, true));
        tabs[0] = new ImageAttachTab(this);
        tabs[1] = new VideoAttachTab(this);
        tabs[2] = new DocumentAttachTab(this);
        tabs[3] = new AudioAttachTab(this);
        tabs[4] = new OtherAttachTab(this);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Pages are keyed by their own view, so instantiateItem returns the view it added.
                return view == o;
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = tabs[position].getView();
                container.addView(view);
                return view;
            }
        });
        // Checking this button fires onCheckedChanged, which selects tab 0 and sets currentTab;
        // that listener was attached in initViews, which therefore has to run first.
        RadioButton firstButton = findViewById(R.id.images);
        firstButton.setChecked(true);

        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The pager stays hidden behind the loading view until the total count has been
                // computed.
                viewPager.setVisibility(View.INVISIBLE);
                ImageAttachTab firstTab = (ImageAttachTab)tabs[0];
                // Uses the panel's layout height when layout params exist; otherwise it uses a
                // fixed 48 dp converted to pixels.
                if (attachPanel.getLayoutParams() != null) {
                    firstTab.setBottomOffset(attachPanel.getLayoutParams().height);
                }
                else {
                    firstTab.setBottomOffset(DensityUtil2.dpToPx(48.0F));
                }

                loadingView.setVisibility(View.VISIBLE);
                // Sums every tab's total on the IO scheduler and delivers the single result on the
                // main thread.
                Flowable.<Integer>create(emitter -> {
                    emitCount(emitter);
                }, BackpressureStrategy.LATEST).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Integer>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Success and error both reveal the pager after a one-second delay, so a
                        // failed count still leaves the screen usable.
                        ApplicationContext.getInstance().postDelayedToHandler(() -> {
                            restoreLayout();
                        }, 1000);
                    }

                    private void restoreLayout() {
                        loadingView.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Integer value) {
                        super.onNext(value);
                        // Manage is enabled only when the conversation has at least one
                        // attachment. For example, totals 3, 0, 1, 0, 2 give 6 and enable it,
                        // while all zeros disable it.
                        manageButton.setEnabled(value > 0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApplicationContext.getInstance().postDelayedToHandler(() -> {
                            restoreLayout();
                        }, 1000);
                    }
                });
            }

            // Emits one value, the sum of all tabs' totals, and then completes.
            private void emitCount(FlowableEmitter<Integer> emitter) throws Exception {
                int count = 0;
                for(AttachTab attachTab : tabs){
                    count = count + attachTab.getTotalCount();
                }
                emitter.onNext(count);
                emitter.onComplete();
            }
        });
    }

    /**
     * Finds the views and wires the radio group, manage button and confirm button.
     */
    private void initViews() {
        ImmersiveTitleBar titleBar = ViewUtil.findById(this,R.id.title_bar);
        frameContainer = findViewById(R.id.frame_container);
        loadingView = findViewById(R.id.loading_container);
        attachPanel = findViewById(R.id.attach_panel);
        progressView = findViewById(R.id.progress_circular);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setScrollMode(3);
        // A limit of five keeps all five tab pages attached once created, so switching tabs does
        // not rebuild a page.
        viewPager.setOffscreenPageLimit(5);
        RadioGroup radioGroup = ViewUtil.findById(this,R.id.attach_type_selector);
        confirmButton = ViewUtil.findById(this,R.id.confirm_button);

        radioGroup.setOnCheckedChangeListener(this);
        manageButton = findViewById(R.id.manage_button);
        manageButton.setSelected(false);
        // A tap toggles edit mode based on the button's selected state, which setEditMode keeps in
        // step with editMode.
        manageButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onViewClick(View v) {
                super.onViewClick(v);
                setEditMode(!manageButton.isSelected());
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            // Commits every tab's selection and completes only if all of them succeed; otherwise
            // it signals an error.
            private void validate(FlowableEmitter<Object> emitter) throws Exception {
                boolean result = true;
                for (AttachTab tab : tabs){
                    // The call comes before the && so that it is never short-circuited and every
                    // tab commits even after one fails. For example, results true, false, true
                    // still run all three tabs and end with false.
                    result = tab.commitSelection() && result;
                }

                if (result) {
                    emitter.onComplete();
                }
                else {
                    emitter.onError(new Throwable());
                }
            }

            @Override
            public void onClick(View v) {
                // Manage is locked and a spinner is shown while the commit runs off the main
                // thread.
                manageButton.setEnabled(false);
                progressView.setVisibility(View.VISIBLE);
                Flowable.create(emitter -> {
                    validate(emitter);
                },BackpressureStrategy.LATEST).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResultObserver<Object>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // On success the controls come back and edit mode is left.
                        restoreState();
                        setEditMode(false);
                    }

                    public void restoreState() {
                        manageButton.setEnabled(true);
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the controls come back and a hint dialog appears; edit mode
                        // is left only when the dialog completes.
                        restoreState();
                        new AlertDialogBuilder(ChatAttachsOverviewActivity.this).setMessage(R.string.confirm_empty_selection_hint).show().subscribe(new ResultObserver<Object>() {
                            @Override
                            public void onComplete() {
                                super.onComplete();
                                setEditMode(false);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Sums the selected count of every tab, enables confirm only when the sum is above zero and
     * shows it. For example, 2 images and 1 document give 3.
     */
    @Override
    public void updateSelectionCount() {
        int selectCount = 0;
        for (AttachTab item : tabs){
            selectCount = selectCount + item.getSelectedCount();
        }
        confirmButton.setEnabled(selectCount > 0);
        confirmButton.setText(String.format(getString(R.string.attach_confirm_no_de),String.valueOf(selectCount)));
    }

    /**
     * Views come first because initData uses them and relies on the radio listener set there.
     * Event bus registration comes last and is undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        setContentView(R.layout.activity_chat_attach_overview);

        initViews();

        initData();

        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }


    /**
     * Leaving the screen clears the notifier's active time with -1 and stops any audio playback.
     */
    @Override
    public void onPause() {
        super.onPause();

        MessageNotifier.setActiveTime(-1);
        AudioPlayer.stopAll();
    }

    /**
     * Returning sets the active time from the application's last check time and tells the chat
     * state manager that this screen resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        MessageNotifier.setActiveTime(ApplicationContext.getInstance().getLastCheckTime());
        ChatStateManager.getInstance().onChatResumed(this, ApplicationContext.getInstance().getLastCheckTime());
    }

    /**
     * Switches the pager without a scroll animation, then hides the old tab before showing the new
     * one; on the first call there is no old tab.
     */
    private void selectTab(int tabIndex) {
        viewPager.setCurrentItem(tabIndex,false);
        if (currentTab != null) {
            currentTab.onHide();
        }
        currentTab = tabs[tabIndex];
        currentTab.onShow();
    }

    /**
     * Offers the result to each tab in order and stops at the first that reports handling it; the
     * superclass receives it either way.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        for (AttachTab item : tabs){
            if(item.handleActivityResult(requestCode,resultCode,data)){
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back leaves edit mode first; only a press made with edit mode off closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            setEditMode(false);
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * Maps each radio id to its index in tabs; any other id is ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.images:
                selectTab(0);
                break;
            case R.id.videos:
                selectTab(1);
                break;
            case R.id.documents:
                selectTab(2);
                break;
            case R.id.audios:
                selectTab(3);
                break;
            case R.id.others:
                selectTab(4);
                break;
        }
    }

    @Override
    public boolean supportSlideBack() {
        return false;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaPlayEvent(MediaPlayEvent event) {

    }


    /**
     * Closes the screen only for close events that carry this one fixed key; events with other
     * keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(ClosePageEvent event) {
        if (event.key == 0x0000C8DD) {
            finish();
        }
    }
}
