/*
 * Abstract RelativeLayout for one message row in a RecyclerView chat list. The constructor calls
 * the subclass's initViews, which must create bubble, selectCheckBox, alertView and the other
 * views, and then attaches click, long-click, checkbox and avatar listeners to them. bind stores
 * the message, its neighbours, the selection set and the conversation recipient, then sets the
 * bubble background, relay label, status alert, quote block, margins, highlight tint and checked
 * state, and finally calls updateFooter. Taps go through BodyClickListener, which delays a single
 * tap and turns a quick second tap into the long-press path. A horizontal drag is fed in from
 * outside through computeSwipeOffset, which arms a reply past a threshold and posts
 * ReplyMessageEvent on release. Most actions reach the rest of the app as EventBus posts rather
 * than direct calls.
 */
package com.beltadex.ant.chat.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.chat.MessageSendFailedActivity;
import com.beltadex.ant.components.AlertView;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.components.ConversationItemFooter;
import com.beltadex.ant.components.QuoteView;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.model.MediaMmsMessageRecord;
import com.beltadex.ant.events.ConversationPageSwitchEvent;
import com.beltadex.ant.events.HideKeyboardEvent;
import com.beltadex.ant.events.ReplyMessageEvent;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.friends.OffialAccountDetailActivity;
import com.beltadex.ant.ui.friends.UserDetailActivity;
import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import com.beltadex.ant.theme.ThemeColors;

import app.shared.core.MessageView;
import app.database.ContactNameResolver;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import lib.im.app.mms.QuoteModel;
import com.beltadex.ant.log.LogUtil;
import app.shared.core.image.RequestManager;
import com.beltadex.ant.ui.view.dialog.ConfirmDialog;
import com.beltadex.ant.util.DateFormatUtil;
import com.beltadex.ant.util.Logger;
import app.core.main.util.NotificationUtils;
import com.beltadex.ant.util.PreferenceUtil;
import app.ant.core.util.RandomStringUtil;
import com.beltadex.ant.util.ToastUtil;
import com.beltadex.ant.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.whispersystems.libsignal.util.guava.Optional;

/**
 * Subclasses must assign bubble, and for non-top rows selectCheckBox, inside initViews, because
 * the constructor dereferences them right after that call.
 */
public abstract class ConversationItem  extends RelativeLayout implements MessageView {

  public static final String TAG = ConversationItem.class.getSimpleName();

  /**
   * Created from the context before initViews runs, so subclasses can already use it while
   * building their views.
   */
  public ui.kit.base.res.layout.InflaterProvider  themeHelper;
  public Locale            locale;
  public MessageRecord             messageRecord;
  public RequestManager            sessionContext;
  public View placeholderView;
  /**
   * Nullable; every use in this class checks for null first.
   */
  @Nullable public MessageView.ViewEventListener eventListener;

  public boolean                   groupChat;

  /**
   * One shared instance, attached to both the bubble and the quote view so they share the same
   * long-press handling.
   */
  public final PassthroughLongClickListener longClickListener = new PassthroughLongClickListener();
  public Context context;

  /**
   * When true, onInterceptTouchEvent claims every touch, so child views receive none and the whole
   * row acts as a selection target. It is reset on every bind.
   */
  public boolean selectionMode;
  public CheckBox selectCheckBox;

  public RelativeLayout quote_root;
  public AlertView alertView;
  public TextView statusText;
  public AvatarImageView avatar;
  public TextView senderName;
  // 头部view
  public View headerView;

  // 中间消息体
  public ViewGroup contentContainer;

  // 底部view
  public ViewGroup footerContainer;

  // 消息气泡
  public ViewGroup bubble;

  // 回复内容view
  public QuoteView quoteView;

  // 底部空余区域
  public View spacerView;

  // 是否可交互
  public boolean interactive = true;

  /**
   * Replaced in bind by the caller's set. Membership decides the checked state, and a non-empty
   * set suppresses quote clicks.
   */
  @NonNull public Set<MessageRecord> selectedRecords = new HashSet<>();

  /**
   * Compared by id in applyBubbleTint to decide whether this row gets the temporary highlight
   * tint.
   */
  public MessageRecord                      highlightMessage;
  /**
   * The neighbouring messages decide the margins, the quote corners and whether the bubble uses
   * the continued or the last-in-run background.
   */
  public Optional<MessageRecord>            previousRecord;
  public Optional<MessageRecord>            nextRecord;
  public ConversationItemFooter             footer;
  /**
   * The conversation's recipient, which may be a group. senderAddressRecipient below is the
   * individual author of this message.
   */
  @NonNull public Recipient                 recipient;
  public Recipient                          senderAddressRecipient;

  public View                               highlightView;

  public ImageView iconView;
  public TextView relayText;

  /**
   * Runs from the superclass constructor, so any field initializers declared in a subclass have
   * not yet run at this point, and they run after it returns. A subclass field with an initializer
   * that is also assigned here would be overwritten.
   */
  public abstract void initViews();

  /**
   * Called as the last step of bind, after every other field and view has been updated.
   */
  public abstract void updateFooter();


  /**
   * When isTopConversation is true, only the bubble tap listener is attached: no long-press,
   * checkbox or avatar listeners are set, and the swipe highlight image is never created.
   */
  public ConversationItem(Context context, boolean isTopConversation) {
    super(context);
    this.themeHelper = ui.kit.base.res.layout.InflaterProvider.from(context);
    this.context = context;
    this.placeholderView = null;
    initViews();
    setBackground(ThemeColors.getInstance().getDrawable(R.drawable.bubble_selected_shape_background));

    // The delegate is null, so a delayed single tap on the bubble does nothing. The
    // identity-mismatch, pending-approval and double-tap branches still run.
    View.OnClickListener bodyClickListener = new BodyClickListener(null);
    bubble.setOnClickListener(bodyClickListener);
    if (!isTopConversation) {
      bubble.setOnLongClickListener(longClickListener);

      selectCheckBox.setOnClickListener(v -> onCheckBoxClick(v));


      if (avatar != null) {
        avatar.setClickable(true);
        avatar.setOnClickListener((v) -> onAvatarClick(context, v));
        avatar.setOnLongClickListener((v) -> onAvatarLongClick(v));
      }

      // Deferred with post because initHighlightView casts getLayoutParams to
      // RecyclerView.LayoutParams, and a freshly constructed view has no layout params until its
      // parent adds it.
      post(() -> {
        initHighlightView(context);
      });
    }
  }

  public MessageRecord getMessageRecord() {
    return null;
  }

  @Override
  public void unbind() {

  }

  /**
   * The values are horizontal translations in pixels, with negative meaning leftwards. Passing
   * -250 arms the reply, moving back to -240 or beyond disarms it, and -280 is the furthest the
   * row may move. The 10 px gap keeps a drag that hovers near one value from toggling repeatedly.
   */
  public final float swipeStartThreshold = -250;
  public final float swipeEndThreshold = -240;
  public final float swipeLimit = -280;

  private void handleAlertClick(MessageRecord messageRecord, View v){
    handleOptionsClick(messageRecord);
  }

  /**
   * Returns true when the alert click was handled. A fully failed message posts event 1030 with
   * the record. A message with a non-empty send-failed list hides the keyboard and opens the
   * failure page 50 ms later on the main thread, with errors ignored. Anything else returns false.
   */
  public boolean handleOptionsClick(@NonNull MessageRecord messageRecord){
    if (messageRecord.isFailed()) {
      EventBusUtils.post(new EventMessage(1030, messageRecord));
      return true;
    }

    if (!TextUtils.isEmpty(messageRecord.getSendFailedList())){
      EventBusUtils.post(new HideKeyboardEvent());
      // The 50 ms delay lets the HideKeyboardEvent be handled before the page switch is posted.
      io.reactivex.Flowable.just(0)
              .delay(50,TimeUnit.MILLISECONDS)
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(integer -> {
                delayedShowSendFailed(integer);
              },throwable -> {});
      return true;
    }

    return false;
  }

  /**
   * The integer argument is ignored; it exists only to match the subscriber lambda.
   */
  private void delayedShowSendFailed(Integer integer) throws Exception {
    showSendFailedActivity();
  }

  /**
   * Only reports the click while in selection mode. The checkbox's own checked state is reapplied
   * from selectedRecords on the next bind.
   */
  private void onCheckBoxClick(View view) {
    if(selectionMode){
      if(eventListener!=null)eventListener.onItemClicked(messageRecord);
    }
  }

  /**
   * Checks run in order. A blocked sender shows a toast. In a group that forbids adding friends, a
   * sender who is not already a friend can only be opened by a group admin, identified by the
   * local number. Otherwise the keyboard is hidden and the detail page opens after 50 ms.
   */
  private void onAvatarClick(Context context, View view) {

    if (DatabaseFactory.getRecipientDatabase(getContext()).isBlocked(senderAddressRecipient.getAddress().getId())) {
      ToastUtil.showToast(getContext(), R.string.tip_blocked);
      return;
    }

    if (recipient.isGroupRecipient() && recipient.isForbidAddFriend() && !senderAddressRecipient.isMyFriend(context) && !DatabaseFactory.getGroupDatabase(getContext()).isGroupAdmin(recipient.getAddress().getId(), PreferenceUtil.getLocalNumber(context))) {
      ToastUtil.showToast(getContext(), R.string.tip_group_forbid_add_friend);
      return;
    }
    EventBusUtils.post(new HideKeyboardEvent());
    io.reactivex.Flowable.just(0)
            .delay(50,TimeUnit.MILLISECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(integer -> {
              openUserDetail(integer);
            },throwable -> {});
  }

  /**
   * Passes the sender id as the target and the conversation id when recipient is set. The integer
   * argument is unused.
   */
  private void openUserDetail(Integer integer) throws Exception {
    Intent intent = new Intent(getContext(), UserDetailActivity.class);
    intent.putExtra("EXTRA_TARGET_USERID", senderAddressRecipient.getAddress().getId());
    intent.putExtra("EXTRA_FROM_TYPE", 4);
    if(recipient != null){
      intent.putExtra("EXTRA_CONVERSTION_ID", recipient.getAddress().getId());
    }
    getContext().startActivity(intent);
  }

  /**
   * Posts event 1036 carrying the sender's id and returns true, so no click follows the long
   * press.
   */
  private boolean onAvatarLongClick(View v) {
    EventBusUtils.post(new EventMessage(1036, senderAddressRecipient.getAddress().getId()));
    return true;
  }

  /**
   * Pins the first child to the start edge at full screen width, then makes the row itself wider
   * by the swipe limit so it can be translated left without leaving a gap. For example, on a 1080
   * px screen the row becomes 1080 + 280 = 1360 px wide, and the extra 280 px on the right holds
   * the highlight image.
   */
  private void initHighlightView(Context context) {

    if (getChildCount() > 0) {
      View ll_root = getChildAt(0);
      LayoutParams layoutParams = (LayoutParams) ll_root.getLayoutParams();
      layoutParams.width = getResources().getDisplayMetrics().widthPixels;
      layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
      layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
    }

    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) getLayoutParams();
    int width = (int) (getResources().getDisplayMetrics().widthPixels + Math.abs(swipeLimit));

    layoutParams.width = width;

    // The image starts invisible and is shown only by the scale animations. It is vertically
    // centred, aligned right, and inset by 16 dp converted to pixels.
    ImageView imageView = new ImageView(context);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    imageView.setImageDrawable(ThemeColors.getInstance().getDrawable(R.drawable.conversation_item_highlight_bg));
    imageView.setVisibility(View.INVISIBLE);
    LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
    layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParams2.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    addView(imageView, layoutParams2);
    highlightView = imageView;
  }

  /**
   * x is the row's current translation. The method returns x clamped at swipeLimit: x = -300
   * returns -280, while x = -100 returns -100. offsetX is the change since the previous call,
   * because previousTranslation is overwritten on every call. isUp false is handled as the finger
   * being lifted.
   */
  public float computeSwipeOffset(float x, boolean isUp) {

    float offsetX = x-previousTranslation;

    previousTranslation = x;
    float res = swipeLimit;
    if(!(x < swipeLimit))
      res = x;
    if(offsetX<0){ // 往左拉
      // replyArmed makes the scale-in animation and vibration fire once per crossing, not on every
      // move event while the drag stays beyond -250.
      if(x < swipeStartThreshold && replyArmed==false){ // 往左拉到一定程度，可以松手了
        replyArmed = true;
        // 缩放动画
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(highlightView,
                "scaleY", 0,1).setDuration(100);
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(highlightView,
                "scaleX", 0,1).setDuration(100);
        animatorSet.playTogether(objectAnimatorScaleY,objectAnimatorScaleX);

        ensureShowListener();

        animatorSet.addListener(showListener);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.start();
        // A 15 ms vibration confirms that releasing now will reply.
        final Vibrator vibrator = NotificationUtils.getVibrator(context);
        vibrator.vibrate(15); // 震动
      }
    } else if(isUp && replyArmed){
      // Moving back to -240 or beyond disarms the reply before release, so lifting the finger
      // there posts nothing.
      if(!(x < swipeEndThreshold)){ // 回到原位置附近，消除被拉的标志位
        replyArmed = false;
        hideHighlight();
      }
    } else if(!isUp){ // 松手
      // The flag is cleared before posting so a later release event cannot send the same reply
      // twice.
      if(replyArmed){ // 拉到一定程度后松手，回复该消息
        replyArmed = false; // 然后消除被拉的标志位
        LogUtil.error("itemtest","doreply->"+x);
        EventBusUtils.post(new ReplyMessageEvent(messageRecord));
      }
      // Runs on every release, armed or not, so the image always scales back out.
      hideHighlight();
    }

    return res;
  }

  /**
   * Animates the highlight from full scale to zero over 100 ms. The shared hide listener makes it
   * invisible at the end, or resets scale and visibility if the animation is cancelled.
   */
  public final void hideHighlight(){

    // 缩放动画
    AnimatorSet animatorSet = new AnimatorSet();
    ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(highlightView,
            "scaleY", 1,0).setDuration(100);
    ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(highlightView,
            "scaleX", 1,0).setDuration(100);
    animatorSet.playTogether(objectAnimatorScaleY,objectAnimatorScaleX);

    ensureHideListener();

    animatorSet.addListener(hideListener);
    animatorSet.start();
  }

  /**
   * These static accessors let the inner listener classes reach the fields through the outer
   * instance. setLastClickTime returns the value it stored.
   */
  public static View getHighlightView(ConversationItem conversationItem) {
    return conversationItem.highlightView;
  }

  public static long getLastClickTime(ConversationItem conversationItem) {
    return conversationItem.lastClickTime;
  }

  public static long setLastClickTime(ConversationItem conversationItem, long time) {
    conversationItem.lastClickTime = time;
    return time;
  }

  /**
   * Created lazily by the ensure methods and reused for every animation, so each AnimatorSet gets
   * the same listener object.
   */
  public Animator.AnimatorListener showListener;
  public Animator.AnimatorListener hideListener;

  /**
   * On cancel, the scale is forced to 0 as well as hiding the image, so the next show animation
   * starts from a collapsed image.
   */
  public final void ensureHideListener() {
    if(this.hideListener ==null){
      hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          getHighlightView(ConversationItem.this).setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          getHighlightView(ConversationItem.this).setVisibility(View.INVISIBLE);
          getHighlightView(ConversationItem.this).setScaleX(0);
          getHighlightView(ConversationItem.this).setScaleY(0);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      };
    }
  }

  /**
   * The image becomes visible when the animation starts, because the hide listener left it
   * invisible. On cancel, the scale is forced to 1 so the image is not left half grown.
   */
  public final void ensureShowListener() {
    if(this.showListener ==null){
      showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          getHighlightView(ConversationItem.this).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {
          getHighlightView(ConversationItem.this).setScaleX(1);
          getHighlightView(ConversationItem.this).setScaleY(1);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      };
    }
  }

  /**
   * True while the drag is beyond the arming threshold and a release would post a reply.
   */
  public boolean replyArmed; // 如果拉到position，放松手可以回复
  /**
   * Timestamp of the last accepted single tap. 0 marks a tap that was cancelled by a quick second
   * tap.
   */
  public long lastClickTime;

  public float previousTranslation;

  public static boolean dispatchLongClick(ConversationItem conversationItem) {
    return conversationItem.handleLongClick();
  }

  public static void runIdentityCheck(ConversationItem conversationItem) {
    conversationItem.checkIdentityCount();
  }

  public static void runConfirmDialog(ConversationItem conversationItem) {
    conversationItem.showConfirmDialog();
  }

  /**
   * Wraps an optional delegate with tap timing. A first tap is dispatched 200 ms later. A second
   * tap within 200 ms cancels that dispatch and runs the long-press path instead. Records with an
   * identity mismatch or pending approval bypass the timing.
   */
  public class BodyClickListener implements View.OnClickListener {

    public View.OnClickListener delegate;

    public BodyClickListener(@Nullable View.OnClickListener listener) {
      this.delegate = listener;
    }

    /**
     * Runs after the delay. If a second tap reset lastClickTime to 0 in the meantime, the delegate
     * is skipped.
     */
    private void dispatchClick(View v) {
      if(getLastClickTime(ConversationItem.this)!=0){ // 没有被cancel而结束的点击事件
        if(delegate!=null)delegate.onClick(v);
      }
    }

    @Override
    public void onClick(View v) {
      // Only incoming messages take the identity branch; pending approval is checked next, and the
      // tap timing applies only when neither matches.
      if (!ConversationItem.this.messageRecord.isOutgoing() && ConversationItem.this.messageRecord.isIdentityMismatchFailure()) {
        runIdentityCheck(ConversationItem.this);
      } else if (ConversationItem.this.messageRecord.isPendingApproval()) {
        runConfirmDialog(ConversationItem.this);
      } else {
        LogUtil.error("testclickbody", "clickbodybubble->");

        long now = System.currentTimeMillis();
        // Example: a first tap at t=1000 (lastClickTime 0) stores 1000 and schedules dispatch at
        // 1200. A second tap at 1150 gives 150, which is not over 200, so lastClickTime becomes 0,
        // the long-press path runs, and the 1200 dispatch is skipped. A tap at 1300 would instead
        // start a new single tap.
        if((now - getLastClickTime(ConversationItem.this))>200){ // 200ms才响应
          setLastClickTime(ConversationItem.this, System.currentTimeMillis());
          // The delay works out to 200 ms, the same as the double-tap window, so the check in
          // dispatchClick runs only after a second tap could have arrived.
          ConversationItem.this.postDelayed(()->dispatchClick(v),400-200);
        } else {
          setLastClickTime(ConversationItem.this, 0);
          dispatchLongClick(ConversationItem.this);
        }
      }
    }

  }

  /**
   * Throws AssertionError unless the record reports exactly one identity key mismatch.
   */
  public final void checkIdentityCount() {
    List<?> mismatches = messageRecord.getIdentityKeyMismatches();
    if (mismatches.size() != 1)
      throw new AssertionError("Identity mismatch count: " + mismatches.size());
  }

  /**
   * Builds and shows a resend confirmation dialog from string resources: title, message, resend
   * button and cancel button.
   */
  @SuppressLint("StringFormatInvalid")
  public final void showConfirmDialog() {
    messageRecord.isMms();
    String message = getContext().getString(R.string.ConversationItem_resend_message_text);
    ConfirmDialog dialog = new ConfirmDialog(getContext(), getResources().getString(R.string.ConversationItem_resend_title), message,
            getResources().getString(R.string.message_resend), getResources().getString(R.string.message_cancel));
    dialog.initButtons();
    dialog.show();
  }

  /**
   * Returns true to mean that no selection was started. That happens for a failed message in a
   * blocked conversation, a failed friend request to someone who is not a friend, or an
   * unselectable record. Otherwise it posts event 1000 with the record and returns false.
   */
  public final boolean handleLongClick() {
    if (messageRecord.isFailed()) {
      Logger.debug("ConversationThumbnailItem", "PassthroughClickListener---onLongClick2");
      if (DatabaseFactory.getRecipientDatabase(getContext()).isBlocked(recipient.getAddress().getId())) {
        Logger.debug("ConversationThumbnailItem", "PassthroughClickListener---onLongClick3");
        return true;
      }
      if (messageRecord.isFriendRequest() && !DatabaseFactory.getRecipientDatabase(getContext()).isFriend(messageRecord.getIndividualRecipient().getAddress().getId()))
        return true;
    }

    if(!messageRecord.isSelectable()) {
      Logger.debug("ConversationThumbnailItem", "PassthroughClickListener---onLongClick4");
      return true;
    }

    EventBusUtils.post(new EventMessage(1000, messageRecord));

    return false;
  }

  /**
   * Returning selectionMode intercepts the whole subtree in selection mode, so bubble, avatar and
   * quote listeners are bypassed.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return selectionMode;
  }

  /**
   * Reports only on ACTION_UP so one tap produces one report. Outside selection mode it returns
   * false, leaving the touch to other handlers.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if(selectionMode && event.getAction()== MotionEvent.ACTION_UP){
      if(selectionMode && eventListener!=null){
        eventListener.onItemClicked(messageRecord);
      }
    }


    return selectionMode;
  }

  /**
   * Negates handleLongClick, so the long press counts as consumed exactly when the selection event
   * was posted.
   */
  public class PassthroughLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
      Logger.debug("ConversationThumbnailItem", "PassthroughClickListener---onLongClick");
      return !dispatchLongClick(ConversationItem.this);
    }
  }

  /**
   * Clears the bubble's own listener and returns a wrapped listener for the caller to attach, so
   * the tap timing is not applied twice.
   */
  public View.OnClickListener wrapClickListener(View.OnClickListener listener){
    bubble.setOnClickListener(null);

    return new BodyClickListener(listener);
  }

  @Override
  public void setEventListener(@Nullable MessageView.ViewEventListener listener) {
    this.eventListener = listener;
  }

  /**
   * Any listener set on the row itself is wrapped too, giving it the same delayed-tap and
   * double-tap behaviour as the bubble.
   */
  @Override
  public void setOnClickListener(View.OnClickListener listener) {
    super.setOnClickListener(new BodyClickListener(listener));
  }

  /**
   * Does not start the activity directly; the intent is handed over in a
   * ConversationPageSwitchEvent. The conversation recipient's id is sent as the group id.
   */
  public void showSendFailedActivity(){
    Intent intent = new Intent(context, MessageSendFailedActivity.class);
    intent.putExtra("SEND_FAILED_LIST_EXTRA", messageRecord.getSendFailedList());
    intent.putExtra("GROUP_ID_EXTRA", recipient.getAddress().getId());
    intent.putExtra("MESSAGE_ID_EXTRA", messageRecord.getMessageUuid());
    intent.putExtra("MESSAGE_TYPE_EXTRA", messageRecord.getMessageType());
    EventBusUtils.post(new ConversationPageSwitchEvent(intent));
  }

  /**
   * Applies the same blocked and group-forbid checks as onAvatarClick, but to the forwarded-from
   * contact. A relay id equal to "1" opens the official account page with the thread id; any other
   * id opens the user detail page. The integer argument is unused.
   */
  private void openRelayContact(long threadId, Integer integer) throws Exception{ //打开转发联系人
    Recipient relayRecipient = Recipient.from(getContext(), Address.fromSerialized(messageRecord.getRelayId()), true);
    if (DatabaseFactory.getRecipientDatabase(getContext()).isBlocked(relayRecipient.getAddress().getId())) {
      ToastUtil.showToast(getContext(), R.string.tip_blocked);
      return;
    }

    if (recipient.isGroupRecipient() && recipient.isForbidAddFriend() && !relayRecipient.isMyFriend(context) && !DatabaseFactory.getGroupDatabase(getContext()).isGroupAdmin(recipient.getAddress().getId(), PreferenceUtil.getLocalNumber(context))) {
      ToastUtil.showToast(getContext(), R.string.tip_group_forbid_add_friend);
      return;
    }
    if("1".equals(messageRecord.getRelayId())){
      Intent intent = new Intent(context, OffialAccountDetailActivity.class);
      intent.putExtra("recipient_address", Address.fromSerialized(messageRecord.getRelayId()));
      intent.putExtra("thread_id", threadId);
      intent.putExtra("is_to_chat", true);
      context.startActivity(intent);
    }else {
      Intent intent = new Intent(getContext(), UserDetailActivity.class);
      intent.putExtra("EXTRA_TARGET_USERID", messageRecord.getRelayId());
      intent.putExtra("EXTRA_FROM_TYPE", 8);
      if (recipient != null) {
        intent.putExtra("EXTRA_CONVERSTION_ID", recipient.getAddress().getId());
      }
      getContext().startActivity(intent);
    }
  }

  /**
   * bind passes selectionMode as inBubble, so the relay label opens its contact only when
   * selection mode is off.
   */
  private void onRelayClick(boolean inBubble, View view){
    if (!inBubble) {
      long threadId = DatabaseFactory.getThreadDatabase(getContext()).getThreadIdFor(recipient);
      EventBusUtils.post(new HideKeyboardEvent());
      io.reactivex.Flowable.just(0)
              .delay(50,TimeUnit.MILLISECONDS)
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(integer -> {
                openRelayContact(threadId, integer);
              },throwable -> {});
    }
  }

  /**
   * Casts the record to ContactShareRecord before notifying. The callback is skipped while any
   * record is selected or no listener is set.
   */
  private void onQuoteClick(MessageRecord messageRecord, View v){
    Logger.debug("getQuoteType()",quoteView.getQuoteType()+"123123112415515151");
    if(eventListener!=null && selectedRecords.isEmpty()){
      eventListener.onQuoteClicked((ContactShareRecord) messageRecord);
    }
  }

  public final int getDimensionOffset(@NonNull Context context, @DimenRes int resId) {

    return context.getResources().getDimensionPixelOffset(resId);
  }

  /**
   * The signed drawable is used only when the signature is non-empty, the body has no map link,
   * and the signature does not start with the fixed marker prefix. In every other case the plain
   * drawable for the message's direction is used.
   */
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  private void setBubbleState(MessageRecord messageRecord) {
    int index = messageRecord.getBody().indexOf("https://maps.google.com");
    if (messageRecord.isOutgoing()) {
      if (!TextUtils.isEmpty(messageRecord.getSignature()) && index == -1 && !messageRecord.getSignature().toString().startsWith("(AntLocation****XidSseDLdsw88996***)")) {
        bubble.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.outgoing_bubble_sign));
      } else {
        bubble.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.outgoing_bubble));
      }
    } else {
      if (!TextUtils.isEmpty(messageRecord.getSignature()) && index == -1 && !messageRecord.getSignature().toString().startsWith("(AntLocation****XidSseDLdsw88996***)")) {
        bubble.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.incoming_bubble_sign));
      } else {
        bubble.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.incoming_bubble_state));
      }
    }
  }

  @SuppressLint("SetTextI18n")
  public void updateDisplayName(){
    ContactNameResolver resolver = DatabaseFactory.getContactNameResolver(context);
    String senderId = senderAddressRecipient.getAddress().getId();
    String contactName = resolver.getDisplayName(senderId, recipient!=null && recipient.isGroupRecipient() ? recipient.getAddress().getId() : "");
    String displayName =  TextUtils.isEmpty(senderAddressRecipient.getRemarks()) ? (TextUtils.isEmpty(contactName) ? senderAddressRecipient.getProfileName() : contactName) : senderAddressRecipient.getRemarks();
    senderName.setText(!TextUtils.isEmpty(displayName)? displayName: "");
    senderName.setVisibility(!TextUtils.isEmpty(displayName)? VISIBLE: GONE);
  }

  @SuppressLint("StringFormatInvalid")
  private void setRelay(boolean inBubble){
    relayText.setVisibility(TextUtils.isEmpty(messageRecord.getRelayName())? GONE: VISIBLE);

    if(!TextUtils.isEmpty(messageRecord.getRelayId())){
      Recipient sender = Recipient.from(getContext(), Address.fromSerialized(messageRecord.getRelayId()), true);
      ContactNameResolver resolver = DatabaseFactory.getContactNameResolver(context);
      String contactName = resolver.getDisplayName(messageRecord.getRelayId(), recipient!=null && recipient.isGroupRecipient() ? recipient.getAddress().getId() : "");
      String displayName = TextUtils.isEmpty(sender.getRemarks()) ? (TextUtils.isEmpty(contactName) ? messageRecord.getRelayName() : contactName) : sender.getRemarks();
      relayText.setText(String.format(getResources().getString(R.string.str_message_relay), displayName));
      relayText.setOnClickListener((v)->onRelayClick(inBubble, v));
    } else {
      relayText.setText(String.format(getResources().getString(R.string.str_message_relay), messageRecord.getRelayName()));
      relayText.setOnClickListener(null);
      relayText.setClickable(false);
    }
  }

  /**
   * All fields are assigned before any helper runs, because the helpers read them:
   * updateBubbleBackground reads nextRecord, bindQuote reads recipient and sessionContext, and
   * setSelection reads selectedRecords. The highlight tint is applied after updateBubbleBackground
   * so it lands on the newly set drawable.
   */
  @Override
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  public void bind(@NonNull MessageRecord messageRecord,
                   @NonNull Optional<MessageRecord> previousRecord,
                   @NonNull Optional<MessageRecord> nextRecord,
                   @NonNull RequestManager sessionContext,
                   @NonNull Locale locale,
                   @NonNull Set<MessageRecord> selectedRecords,
                   @NonNull Recipient conversationRecipient,
                   MessageRecord highlightMessage,
                   boolean selectionMode)
  {
    // Used only to format the expiry start time in the debug log below.
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss-SSS");

    if (messageRecord.isOutgoing()){
      Logger.debug(TAG,"expiresIn:"+messageRecord.getExpiresIn()+ "expireStart:"+ f.format(messageRecord.getExpireStarted()));
    }
    Logger.debug(TAG, "pulseHighlight:"+(highlightMessage==null?"null": highlightMessage.getBody()));

    this.selectionMode = selectionMode;
    this.messageRecord          = messageRecord;
    this.highlightMessage       = highlightMessage;
    this.previousRecord         = previousRecord;
    this.nextRecord             = nextRecord;
    this.locale                 = locale;
    this.sessionContext         = sessionContext;
    this.selectedRecords        = selectedRecords;
    this.recipient              = conversationRecipient;
    this.groupChat              = conversationRecipient.isGroupRecipient();
    this.senderAddressRecipient = messageRecord.getIndividualRecipient();

    // Reattached on each bind so the click handles the record now shown, not the one this recycled
    // row held before.
    alertView.setOnClickListener((v)-> handleAlertClick(messageRecord, v));


    selectCheckBox.setVisibility(selectionMode?VISIBLE:GONE);

    // 聊天record重置消息气泡
    updateBubbleBackground();

    // 转发
    setRelay(selectionMode);

    setStatusIcons(messageRecord);

    // 回复内容
    bindQuote(messageRecord, previousRecord, nextRecord, groupChat);

    applyMargins(getContext(), messageRecord, previousRecord, nextRecord, groupChat);
    applyBubbleTint(messageRecord,highlightMessage);

    setSelection(messageRecord);

    updateFooter();
    Logger.debug(TAG, "insertMessageOutbox getDateReceived:" + messageRecord.getDateReceived());
    Logger.debug(TAG, "getSendFailedList:" + messageRecord.getSendFailedList());
  }


  /**
   * Tints only when the highlight target has the same id as this row and is not a recall
   * notification. The colour filter depends on direction. After 2000 ms, clearHighlightAfterDelay
   * rebuilds the background and posts event 1038.
   */
  public void applyBubbleTint(MessageRecord curRecord, MessageRecord tarRecord){
    if (tarRecord != null && !tarRecord.isRecallNotification()
            &&tarRecord.getId()==curRecord.getId()) {

      LogUtil.error("setInteractionState bodyBubble==null", (bubble.getBackground()==null)+"");
      if (curRecord.isOutgoing()) {
        int outgoingBubbleStroke = ThemeColors.getInstance().getColor(R.color.conversation_item_bubble_selected_border_out);
        bubble.getBackground().setColorFilter(outgoingBubbleStroke, PorterDuff.Mode.SRC_ATOP);
      } else {

        int incomingBubbleStroke = ThemeColors.getInstance().getColor(R.color.conversation_item_bubble_selected_border_in);
        bubble.getBackground().setColorFilter(incomingBubbleStroke, PorterDuff.Mode.SRC_ATOP);
      }
      RandomStringUtil.postDelayed(this::clearHighlightAfterDelay, 2000);
    }
  }

  /**
   * Resetting the background drops the colour filter by installing a fresh drawable.
   */
  private void clearHighlightAfterDelay() {
    updateBubbleBackground();
    EventBusUtils.post(new EventMessage(1038));
  }

  /**
   * If the next message is on the same side, the plain continued background is used. If this
   * message ends a run (no next message, or the next is on the other side), setBubbleState chooses
   * the signed or plain drawable. Example: outgoing followed by outgoing uses outgoing_bubble;
   * outgoing followed by incoming goes to setBubbleState.
   */
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  public final void updateBubbleBackground() {
    if (messageRecord.isOutgoing()) {
      if (!nextRecord.isPresent()) {
        setBubbleState(messageRecord);
      } else {
        if (nextRecord.get().isOutgoing()){
          bubble.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.outgoing_bubble));
        }else {
          setBubbleState(messageRecord);
        }
      }
    } else {

      if (!nextRecord.isPresent()) {
        setBubbleState(messageRecord);
      } else {
        if (!nextRecord.get().isOutgoing()){
          bubble.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.incoming_bubble_state));
        }else {
          setBubbleState(messageRecord);
        }
      }
    }
  }

  /**
   * Large spacing below is needed when there is no next message, the next is an update, it falls
   * on another day, or the author changes. In groups a change of author means a different
   * recipient address; in one-to-one chats it means a change of direction.
   */
  public final boolean needsBottomMargin(@NonNull MessageRecord current,
                                         @NonNull Optional<MessageRecord> next,
                                         boolean isGroupThread)
  {
    if (isGroupThread) return !next.isPresent() ||
            next.get().isUpdate()    ||
            !DateFormatUtil.isSameDay(current.getTimestamp(), next.get().getTimestamp()) ||
            !current.getRecipient().getAddress().equals(next.get().getRecipient().getAddress());

    else               return !next.isPresent() ||
            next.get().isUpdate()    ||
            !DateFormatUtil.isSameDay(current.getTimestamp(), next.get().getTimestamp()) ||
            current.isOutgoing() != next.get().isOutgoing();
  }

  /**
   * True only when the message stands alone, with a break on both sides.
   */
  public final boolean needsFullMargin(@NonNull MessageRecord current,
                                       @NonNull Optional<MessageRecord> previous,
                                       @NonNull Optional<MessageRecord> next,
                                       boolean isGroupThread)
  {
    return needsTopMargin(current, previous, isGroupThread) && needsBottomMargin(current, next, isGroupThread);
  }


  public final boolean needsTopMargin(@NonNull MessageRecord current,
                                      @NonNull Optional<MessageRecord> previous,
                                      boolean isGroupThread)
  {
    if (isGroupThread) return !previous.isPresent() ||
            previous.get().isUpdate()    ||
            !DateFormatUtil.isSameDay(current.getTimestamp(), previous.get().getTimestamp()) ||
            !current.getRecipient().getAddress().equals(previous.get().getRecipient().getAddress());

    else               return !previous.isPresent() ||
            previous.get().isUpdate()    ||
            !DateFormatUtil.isSameDay(current.getTimestamp(), previous.get().getTimestamp()) ||
            current.isOutgoing() != previous.get().isOutgoing();
  }

  /**
   * Example: a lone outgoing message between two incoming ones gets large spacing above and below.
   * The middle of three same-side messages on one day gets small spacing on both sides.
   */
  public final void applyMargins(@NonNull Context context,
                                 @NonNull MessageRecord current,
                                 @NonNull Optional<MessageRecord> previous,
                                 @NonNull Optional<MessageRecord> next,
                                 boolean isGroupThread)
  {
    int smallSpacing = getDimensionOffset(context, R.dimen.message_bubble_top_padding_small);
    int largeSpacing = getDimensionOffset(context, R.dimen.message_bubble_top_padding_large);

    ViewUtil.setTopMargin(this, needsTopMargin(current, previous, isGroupThread) ? largeSpacing : smallSpacing);
    ViewUtil.setBottomMargin(this, needsBottomMargin(current, next, isGroupThread) ? largeSpacing : smallSpacing);
  }

  /**
   * A quote is shown only for MMS records that are not notifications and carry a quote. Quote type
   * 4 takes the full width; other types wrap their content. Corners depend on direction and on
   * whether the message starts a run.
   */
  public final void bindQuote(@NonNull MessageRecord current,
                              @NonNull Optional<MessageRecord> previous,
                              @NonNull Optional<MessageRecord> next,
                              boolean isGroupThread)
  {
    if ((current.isMms() && !current.isMmsNotification()) &&
            ((MediaMmsMessageRecord) current).getQuote() != null)
    {
      QuoteModel quote  = ((MediaMmsMessageRecord) current).getQuote();
      quoteView.setQuote(sessionContext, quote.getQuoteId(), Recipient.from(getContext(),quote.getAuthor(), true), recipient, quote.getText(), quote.isMissing(),quote.getAttachment());
      quoteView.setVisibility(View.VISIBLE);

      Logger.debug("getQuoteType()",quoteView.getQuoteType()+"");



      if(quoteView.getQuoteType()==4){
        quoteView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      } else {
        quoteView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
      }

      // Wrapped in BodyClickListener so quote taps get the same delay and double-tap long-press
      // behaviour as the bubble.
      quoteView.setOnClickListener(new ConversationItem.BodyClickListener((v)-> onQuoteClick(current, v)));

      quoteView.setOnLongClickListener(longClickListener);

      if (needsTopMargin(current, previous, isGroupThread)) {

        // At the start of a run, both flags are true, except for incoming group messages, which
        // get false for both.
        if (current.isOutgoing()) quoteView.setCorners(true, true);
        else if (isGroupThread)     quoteView.setCorners(false, false);
        else                        quoteView.setCorners(true, true);
      } else if (needsFullMargin(current, previous, next, isGroupThread)) {
        // nothing to do

      } else if (current.isOutgoing()) {
        // Inside a run, outgoing and incoming messages get opposite corner flags.
        quoteView.setCorners(true, false);
      } else {
        quoteView.setCorners(false, true);
      }
    } else {
      // The width is reset before dismissing so a recycled row does not keep the previous
      // message's width.
      quoteView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      quoteView.dismiss();
    }
  }

  /**
   * Checked in priority order: failed, pending approval, partial failure, none. A failed message
   * shows only the failed state, even if it also has a send-failed list.
   */
  private void setStatusIcons(MessageRecord messageRecord) {
    if (messageRecord.isFailed()) {
      alertView.setFailed();
    } else if (messageRecord.isPendingApproval()) {
      alertView.setPendingConfirmation();
    } else if (!TextUtils.isEmpty(messageRecord.getSendFailedList())) {
      alertView.setPartialFailed();
    } else {
      alertView.setNone();
    }
  }

  /**
   * Membership uses the set's equality on MessageRecord. The row's selected state and the checkbox
   * are always set together.
   */
  private void setSelection(MessageRecord messageRecord){
    if (selectedRecords.contains(messageRecord)) {
      setSelected(true);
      LogUtil.debug("setInteractionState", "true");
      selectCheckBox.setChecked(true);
    } else {
      setSelected(false);
      selectCheckBox.setChecked(false);
    }
  }
}
