/*
 * Renders one row of the conversation list or of a search result list. bind fills it from a
 * thread's ChatMessage, while the several search binders fill it from message hits, contacts,
 * counts or recipients and skip parts of that work. Each binder stores the recipient and adds this
 * row as its listener, so onModified and onModifyAvatar can later redraw the name, badges, mute
 * icon and avatar when that recipient changes. Only bind subscribes the row to the event bus; the
 * statusEventsBound flag lets window attach and detach drop and restore that subscription until
 * unbind ends it. Custom statuses are drawn by refreshCustomStatus, whose sticker loads report to
 * StickerLoadObserver, and failed loads come back through StickerRetryRunnable into
 * loadStickerInto.
 */
package com.beltadex.ant;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiTextView;

import com.beltadex.ant.components.AlertView;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.components.DeliveryStatusView;
import com.beltadex.ant.components.FromTextView;
import com.beltadex.ant.components.ThumbnailView;
import com.beltadex.ant.events.RefreshCustomStatusEvent;
import com.beltadex.ant.jobs.RetrieveProfileJob;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.recipients.RecipientModifiedListener;
import com.beltadex.ant.search.model.MessageResult;
import com.beltadex.ant.sticker.bean.IStickerData;
import com.beltadex.ant.util.event.EventBusUtils;

import ui.theme.skin.core.widget.ThemeAware;

import com.annimon.stream.Stream;
import app.main.core.BindableConversationListItem;
import app.main.core.Unbindable;
import com.beltadex.ant.mms.AvatarCacheFactory;
import app.shared.core.image.RequestManager;
import com.beltadex.ant.database.model.ChatMessage;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.database.DatabaseFactory;
import app.main.core.database.GroupMemberDatabase;
import app.main.core.database.MessageTypes;
import com.beltadex.ant.log.LogUtil;
import app.main.core.search.model.CountedRecipient;
import app.main.core.sticker.loader.StickerLoader;
import lib.app.core.util.AppPreferences;
import app.main.core.util.DateUtils;
import lib.im.app.logging.Log;
import app.main.core.util.ThemeUtil;
import app.main.core.util.Util;
import com.beltadex.ant.util.ViewUtil;
import com.beltadex.ant.util.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;
import org.whispersystems.signalservice.internal.push.CustomStatus;

import org.greenrobot.eventbus.Subscribe;

import rlottie.RLottieDrawable;

/**
 * The row is both the adapter's binding target and the recipient's listener. The view fields below
 * are filled from the layout in onFinishInflate, and the data fields by whichever binder ran last,
 * so a recycled row keeps values from an earlier bind until a binder overwrites them.
 */
public class ConversationListItem extends RelativeLayout
        implements RecipientModifiedListener, BindableConversationListItem, Unbindable, ThemeAware {

    public static final String TAG = ConversationListItem.class.getSimpleName();
    /**
     * Both faces are created once when the class loads and shared by every row. The medium face
     * marks the blocked label in bind and the date of threads with unread messages in
     * bindForSearch.
     */
    public static final Typeface boldTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public static final Typeface regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);

    /**
     * Recipient from the last binder call. Every binder adds this row as its listener, and the
     * recipient callbacks compare incoming recipients against this one by serialized address.
     */
    public Recipient recipient;
    public TextView subjectView;
    public FromTextView fromView;
    public TextView dateView;
    public long threadId;
    /**
     * Copied from the thread in bind and bindForSearch; the check unreadCount == 0 is what they
     * and onModified pass to fromView.bindRecipient. Search binders that take no thread leave it
     * unchanged.
     */
    public int unreadCount;
    public int distributionType;
    public DeliveryStatusView deliveryStatusView;
    public long lastSeenTimestamp;
    /** The row's position in the chat list, set by ChatListAdapter when it binds the row. */
    public int extraFlags;
    public AlertView alertView;

    public ImageView pinIcon;
    public ImageView groupIcon;
    public TextView unreadBadgeView;
    public View separatorView;
    public View mutedBadgeView;
    public View mentionBadgeView;
    public View mutedMentionBadgeView;
    public ThumbnailView thumbnailView;
    public TextView snippetView;
    public ImageView secureIcon;
    public ImageView muteIcon;
    public TextView subtitleView;
    public EmojiTextView emojiStatusView;
    public ImageView stickerView;
    public Drawable defaultBackground;
    /**
     * Set only by bind and bindForSearch. While it is null the recipient callbacks detach this row
     * instead of redrawing, and setRippleColor leaves the activated state alone.
     */
    public ChatMessage threadRecord;
    public ConversationListItem nestedItem;
    /**
     * True between bind and unbind. onDetachedFromWindow always drops the event bus registration,
     * and onAttachedToWindow restores it only when this flag is set, so a row bound by bind keeps
     * receiving RefreshCustomStatusEvent after being detached and re-attached, while a row filled
     * only by a search binder never subscribes.
     */
    private boolean statusEventsBound;


    /**
     * Thread ids selected in batch mode, supplied by the caller of bind. Most search binders
     * replace it with an empty set, so setBatchState cannot select their rows.
     */
    public Set<Long> selectedThreadIds;

    public AvatarImageView avatarView;

    /**
     * Image loader for the avatar. bind and the message-result binders store the caller's
     * instance, while bindCount, bindFromSearch and bindContactSearch create one through
     * AvatarCacheFactory; onModifyAvatar reuses whichever was stored last.
     */
    public RequestManager requestManager;

    public ConversationListItem(Context context) {
        this(context, null);
    }

    public ConversationListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors all funnel here, passing null attributes and zero style values;
     * this four-argument RelativeLayout constructor exists from API level 21.
     */
    public ConversationListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Static entry used by StickerRetryRunnable to reissue a failed load with the row, view and
     * sticker data the failing observer held.
     */
    public static void loadStickerInto(ConversationListItem item, ImageView view, IStickerData data) {
        item.loadSticker(view, data);
    }

    @Override
    public void applyTheme() {
    }

    @Override
    public void bind(
            @NonNull ChatMessage record,
            @NonNull RequestManager glideRequests,
            @NonNull Locale locale,
            @NonNull Set<Long> selectedThreadIds,
            boolean batchMode
    ) {
        // Forwards with no highlight query, so the name is formatted by fromView.bindRecipient
        // rather than by highlightMatches.
        bind(record, glideRequests, locale, selectedThreadIds, batchMode, null);
    }

    public void bind(
            @NonNull ChatMessage record,
            @NonNull RequestManager glideRequests,
            @NonNull Locale locale,
            @NonNull Set<Long> selectedThreadIds,
            boolean batchMode,
            @Nullable String highlightSubstring
    ) {
        Logger.debug("testthreaddbnotify", "bind item->" + record.getThreadId() + " - " + record.getSnippet());
        Log.debug(TAG, "bind");
        // The thread fields are cached first because later steps read them: setBatchState needs
        // threadId and selectedThreadIds, and setUnreadIndicator and the recipient callbacks need
        // threadRecord and recipient.
        this.selectedThreadIds = selectedThreadIds;
        this.recipient = record.getRecipient();
        this.threadId = record.getThreadId();
        this.requestManager = glideRequests;
        this.unreadCount = record.getUnreadCount();
        this.distributionType = record.getDistributionType();
        this.lastSeenTimestamp = record.getLastSeen();
        this.threadRecord = record;
        Log.debug("是否置顶:", recipient.getProfileName() + "isTop:" + threadRecord.isPinned() + " - " + threadRecord.getSnippet());
        // Must follow the recipient assignment, since the stored status is looked up by the
        // recipient's address. The current status is drawn now, and the subscription that follows
        // lets later RefreshCustomStatusEvent posts redraw it; the flag is raised so window
        // re-attachment restores that subscription.
        refreshCustomStatus();
        statusEventsBound = true;
        EventBusUtils.register(this);

        avatarView.setAvatar(requestManager, this.recipient);

        this.recipient.addListener(this);
        // With a highlight query the recipient's name is shown with the query's words marked;
        // otherwise fromView formats the recipient itself, given whether the thread has no unread
        // messages.
        if (highlightSubstring != null) {
            this.fromView.setText(highlightMatches(locale, recipient.getName(), highlightSubstring));
        } else {
            this.fromView.bindRecipient(this.recipient, unreadCount == 0);
        }

        if (this.recipient.isMuted()) {
            muteIcon.setVisibility(View.VISIBLE);
        } else {
            muteIcon.setVisibility(View.GONE);
        }


        // Fetches the thread's last message to find its sender; a null result fails the condition
        // below and hides the sender subtitle.
        final MessageRecord recordR = DatabaseFactory.getMmsSmsDatabase(getContext()).getMessageRecord(threadRecord.getLastMessageId());
        // The sender subtitle is shown only for group threads whose last message exists and is
        // incoming, whose snippet is not empty, whose type is not a system type and which are not
        // drafts. In every other case the subtitle is hidden and the snippet may use two lines
        // instead of one.
        if (recipient.isGroupRecipient() && recordR != null && !recordR.isOutgoing() && !TextUtils.isEmpty(record.getSnippet()) && !(MessageTypes.isSystemType(threadRecord.getType())) && !threadRecord.isDraft()) {
            GroupMemberDatabase modelL = DatabaseFactory.getGroupMemberDatabase(getContext());
            String from = recordR.getIndividualRecipient().getAddress().serialize();
            // Inside this branch the recipient is a group, so to is the group's serialized address
            // and the nickname lookup is scoped to that group.
            String to = recipient != null && recipient.isGroupRecipient() ? this.recipient.getAddress().serialize() : "";
            String UaMemberName = modelL.getMemberNickname(from, to);
            // Name priority: a member who has left the group gets the fixed group-member label;
            // otherwise the local remark wins, then the nickname stored for this group, then the
            // sender's profile name. For example, with no remark and an empty group nickname, a
            // sender whose profile name is Ann is shown as Ann.
            if (recordR.isGroupQuit()) {
                UaMemberName = getContext().getString(R.string.ConversationListItem_group_member);
            } else {
                String remark = recordR.getIndividualRecipient().getRemarks();
                if (TextUtils.isEmpty(remark)) {
                    if (TextUtils.isEmpty(UaMemberName)) {
                        UaMemberName = recordR.getIndividualRecipient().getProfileName();
                    }

                } else {
                    UaMemberName = remark;
                }
            }
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(UaMemberName);
            subjectView.setMaxLines(1);
        } else {
            subtitleView.setVisibility(View.GONE);
            subjectView.setMaxLines(2);
        }

        // A blocked one-to-one contact shows the blocked label in the medium face instead of the
        // snippet. The other branch restores the regular face, because a recycled row may still
        // carry the medium one.
        if (!this.recipient.isGroupRecipient() && this.recipient.isBlocked()) {
            subjectView.setTypeface(boldTypeface);
            subjectView.setText(R.string.ConversationListItem_blocked);
        } else {
            subjectView.setTypeface(regularTypeface);
            subjectView.setText(record.getSnippet());
        }

        // A thread with no messages or no positive date gets an empty time, and the text is
        // cleared explicitly so a recycled row does not keep the previous thread's time.
        if (record.getMessageCount() > 0 && record.getDate() > 0) {
            String dateString = DateUtils.formatTime(getContext(), locale, record.getDate());
            dateView.setText(dateString);
        } else {
            dateView.setText("");
        }

        if(recipient.isGroupRecipient()){
            groupIcon.setVisibility(View.VISIBLE);
        }else{
            groupIcon.setVisibility(View.GONE);
        }


        if (TextUtils.equals("1" ,recipient.getAddress().serialize())) {
            secureIcon.setVisibility(View.VISIBLE);
        } else {
            secureIcon.setVisibility(View.GONE);
        }

        // The icon image follows the app-wide stored VIP info rather than anything about this
        // recipient, and it is set whether or not the icon is visible.
        if(TextUtils.isEmpty(AppPreferences.getVipInfo(ApplicationContext.getInstance()))){
            secureIcon.setImageResource(R.drawable.ic_is_not_vip);
        }else {
            secureIcon.setImageResource(R.drawable.ic_is_vip);
        }

        // In this method setUnreadIndicator alone decides pin visibility, hiding the pin whenever
        // the thread has unread messages.
        setStatusIcons(record);
        setThumbnailSnippet(record);
        setBatchState(batchMode);
        setRippleColor(recipient);
        setUnreadIndicator(record);

        // For the local user's own thread, the recipient's profile name is replaced by the stored
        // local profile name. This runs after fromView was bound in this call, so it affects later
        // reads of the recipient, such as in onModified.
        if (TextUtils.equals(recipient.getAddress().serialize(), AppPreferences.getLocalNumber(getContext()))) {
            recipient.setProfileName(AppPreferences.getProfileName(getContext()));
        }

    }

    /**
     * Thread binder used for search lists. Unlike bind it sets the pin icon directly and styles
     * the date by unread state, but it skips the custom status and event bus subscription, the
     * mute icon, the blocked label and the secure indicator, and it loads the avatar last.
     */
    public void bindForSearch(
            @NonNull ChatMessage record,
            @NonNull RequestManager glideRequests,
            @NonNull Locale locale,
            @NonNull Set<Long> selectedThreadIds,
            boolean batchMode,
            @Nullable String highlightSubstring
    ) {
        Log.debug(TAG, "bindBySearch1");
        this.selectedThreadIds = selectedThreadIds;
        this.recipient = record.getRecipient();
        this.threadId = record.getThreadId();
        this.requestManager = glideRequests;
        this.unreadCount = record.getUnreadCount();
        this.distributionType = record.getDistributionType();
        this.lastSeenTimestamp = record.getLastSeen();
        this.threadRecord = record;
        Log.debug("是否置顶:", recipient.getProfileName() + "isTop:" + threadRecord.isPinned());

        this.recipient.addListener(this);

        if (highlightSubstring != null) {
            // A non-empty remark takes precedence over the recipient's name as the highlighted
            // text.
            if (!TextUtils.isEmpty(recipient.getRemarks()))
                this.fromView.setText(highlightMatches(locale, recipient.getRemarks(), highlightSubstring));
            else
                this.fromView.setText(highlightMatches(locale, recipient.getName(), highlightSubstring));
        } else {
            this.fromView.bindRecipient(this.recipient, unreadCount == 0);
        }


        // The pin visibility set here is overridden by setUnreadIndicator below, which hides the
        // pin while the thread has unread messages.
        if (this.threadRecord.isPinned()) {
            pinIcon.setVisibility(VISIBLE);
        } else {
            pinIcon.setVisibility(GONE);
        }

        final MessageRecord recordR = DatabaseFactory.getMmsSmsDatabase(getContext()).getMessageRecord(threadRecord.getLastMessageId());
        // Same sender subtitle rule as bind, except that the last message's body, not the thread
        // snippet, must be non-empty, and a member who has left is labeled with the left-group
        // string.
        if (recipient.isGroupRecipient() && recordR != null && !recordR.isOutgoing() && !TextUtils.isEmpty(recordR.getBody()) && !(MessageTypes.isSystemType(threadRecord.getType())) && !threadRecord.isDraft()) {
            GroupMemberDatabase modelL = DatabaseFactory.getGroupMemberDatabase(getContext());
            String from = recordR.getIndividualRecipient().getAddress().serialize();
            String to = recipient != null && recipient.isGroupRecipient() ? this.recipient.getAddress().serialize() : "";
            String UaMemberName = modelL.getMemberNickname(from, to);
            if (recordR.isGroupQuit()) {
                UaMemberName = getContext().getString(R.string.MessageNotifier_left_group);
            } else {
                String remark = recordR.getIndividualRecipient().getRemarks();
                if (TextUtils.isEmpty(remark)) {
                    if (TextUtils.isEmpty(UaMemberName)) {
                        UaMemberName = recordR.getIndividualRecipient().getProfileName();
                    }

                } else {
                    UaMemberName = remark;
                }
            }
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(UaMemberName);
            subjectView.setMaxLines(1);
        } else {
            subtitleView.setVisibility(View.GONE);
            subjectView.setMaxLines(2);
        }

        this.subjectView.setText(record.getSnippet());

        if (record.getMessageCount() > 0 && record.getDate() > 0) {
            String dateString = DateUtils.formatTime(getContext(), locale, record.getDate());
            dateView.setText(dateString);
            // Threads with unread messages get the medium face and the theme's unread date color,
            // and read threads the regular face and normal color; for example unreadCount 3
            // selects boldTypeface and conversation_list_item_date_color_unread.
            dateView.setTypeface(unreadCount == 0 ? regularTypeface : boldTypeface);
            dateView.setTextColor(unreadCount == 0 ? ThemeUtil.getThemedColor(getContext(), R.attr.conversation_list_item_date_color) :
                    ThemeUtil.getThemedColor(getContext(), R.attr.conversation_list_item_date_color_unread));
        } else {
            dateView.setText("");
        }

        if (this.recipient.isGroupRecipient()) {
            this.groupIcon.setVisibility(View.VISIBLE);
        } else {
            this.groupIcon.setVisibility(View.GONE);
        }

        record.getExtra();
        setStatusIcons(record);
        setThumbnailSnippet(record);
        setBatchState(batchMode);
        setRippleColor(recipient);
        setUnreadIndicator(record);

        if (TextUtils.equals(recipient.getAddress().serialize(), AppPreferences.getLocalNumber(getContext()))) {
            recipient.setProfileName(AppPreferences.getProfileName(getContext()));
        }

        this.avatarView.setAvatar(requestManager, recipient);
    }

    /**
     * Chooses the delivery tick and alert from the thread's last message. Incoming messages and
     * every listed call, session, identity, group, join, expiration or profile event show neither.
     * A failed or rejected outgoing message shows the failed alert, and one awaiting approval
     * shows the pending-approval alert; both clear the tick.
     */
    private void setStatusIcons(@NonNull ChatMessage record) {


        if (!record.isOutgoing()
                || record.isOutgoingCall()
                || record.isEndSession()
                || record.isGroupUpdate()
                || record.isIdentityUpdate()
                || record.isIdentityVerified()
                || record.isIdentityDefault()
                || record.isJoined()
                || record.isExpirationUpdate()
                || record.isProfileUpdate()
                || record.isIncomingCall()
                || record.isMissedCall()
                || record.isVideoCall()) {
            deliveryStatusView.setNone();
            alertView.setNone();
        } else if (record.isFailed() || record.isRejected()) {
            deliveryStatusView.setNone();
            alertView.setFailed();
        } else if (record.isPendingApproval()) {
            deliveryStatusView.setNone();
            alertView.setPendingApproval();
        } else {
            // A plain outgoing message clears the alert and takes one tick by priority: pending,
            // then read by the remote side, then delivered, then sent. For example a message both
            // delivered and remote-read shows the read tick. A thread with no messages shows no
            // tick.
            alertView.setNone();

            if (record.getMessageCount() > 0) {
                if (record.isPending()) {
                    deliveryStatusView.setPending();
                } else if (record.isRemoteRead()) {
                    deliveryStatusView.setRead();
                } else if (record.isDelivered()) {
                    deliveryStatusView.setDelivered();
                } else {
                    deliveryStatusView.setSent();
                }
            } else {
                deliveryStatusView.setNone();
            }
        }
    }

    /**
     * Selected only in batch mode and only when the caller's set holds this thread: with batch
     * true and ids {5, 9}, the row for thread 9 is selected and the row for thread 7 is not.
     */
    private void setBatchState(boolean batch) {
        setSelected(batch && selectedThreadIds.contains(threadId));
    }

    /**
     * Pinned threads set the view's activated flag, which becomes part of its drawable state; when
     * no thread record is held the flag is left as it was.
     */
    private void setRippleColor(Recipient recipient) {

        if (threadRecord != null) {
            setActivated(threadRecord.isPinned());
        }
    }

    /**
     * Reverses the registrations made by bind: the row stops listening to its recipient and to the
     * event bus, and clearing statusEventsBound keeps onAttachedToWindow from subscribing again.
     */
    @Override
    public void unbind() {
        if (recipient != null) recipient.removeListener(this);
        statusEventsBound = false;
        EventBusUtils.unregister(this);
    }

    public ChatMessage getRecord() {
        return threadRecord;
    }

    private void setThumbnailSnippet(ChatMessage record) {
    }

    @Override
    public void onFinishInflate() {
        // Child views are resolved by id once after inflation, and every binder relies on these
        // references, so no binder can run before inflation finishes. The inflated background is
        // kept in defaultBackground.
        super.onFinishInflate();

        this.subjectView = findViewById(R.id.conversation_list_item_subject);
        this.fromView = findViewById(R.id.conversation_list_item_from);
        this.dateView = findViewById(R.id.conversation_list_item_time);
        this.deliveryStatusView = findViewById(R.id.conversation_list_item_status);
        this.alertView = findViewById(R.id.conversation_list_item_alert);
        this.avatarView = findViewById(R.id.conversation_list_item_avatar);
        this.thumbnailView = findViewById(R.id.conversation_list_item_thumbnail);
        this.snippetView = findViewById(R.id.conversation_list_item_snippet);
        this.groupIcon = findViewById(R.id.ic_group_icon);
        this.unreadBadgeView = findViewById(R.id.conversation_list_item_count);
        this.mutedBadgeView = findViewById(R.id.conversation_list_item_muted_count);
        this.mentionBadgeView = findViewById(R.id.conversation_list_item_unread_mentions_badge);
        this.mutedMentionBadgeView = findViewById(R.id.conversation_list_item_muted_unread_mentions_badge);
        this.pinIcon = findViewById(R.id.conversation_list_item_pin);
        this.secureIcon = findViewById(R.id.conversation_list_item_secure_indicator);
        this.muteIcon = findViewById(R.id.conversation_list_item_mute);
        this.subtitleView = findViewById(R.id.conversation_list_item_sub_title);
        this.nestedItem = findViewById(R.id.conversation_list_item_nested);
        this.separatorView = findViewById(R.id.vertical_separator);
        this.emojiStatusView = findViewById(R.id.status_emoji);
        this.stickerView = findViewById(R.id.status_sticker);


        // A non-clickable thumbnail does not consume touches, so taps on it reach the row. Only
        // these four views are null-checked before setup.
        if (thumbnailView != null) thumbnailView.setClickable(false);
        if (deliveryStatusView != null) deliveryStatusView.setReadIndicatorType(1);
        if (fromView != null) ViewUtil.applyTextStyle(fromView, getContext());
        if (subjectView != null) ViewUtil.applyTextStyle(subjectView, getContext());
        defaultBackground = getBackground();
    }

    /**
     * Runs when a recipient this row listens to changes. A row without a thread record detaches
     * itself on the first callback; this covers rows filled only by search binders, which never
     * set it. When the address matches the current recipient it redraws the name, unread badges,
     * mute icon and activated state, and callbacks from any other recipient are ignored.
     */
    @Override
    public void onModified(final Recipient recipient) {
        Log.debug(TAG, "onModified 1");

        if (threadRecord == null) {
            recipient.removeListener(this);
            return;
        }

        if (TextUtils.equals(recipient.getAddress().serialize(), this.recipient.getAddress().serialize())) {
            fromView.bindRecipient(recipient, unreadCount == 0);
            setUnreadIndicator(threadRecord);

            if (muteIcon != null) {
                if (recipient.isMuted()) {
                    muteIcon.setVisibility(View.VISIBLE);
                } else {
                    muteIcon.setVisibility(View.GONE);
                }
            }
            setRippleColor(recipient);
        }
    }

    /**
     * Uses the same guard as onModified. For a matching address the avatar reload is posted
     * through Util.runOnMain, so it runs on the main thread that owns the view.
     */
    @Override
    public void onModifyAvatar(final Recipient recipient) {
        Log.debug(TAG, "onModifyAvatar 1");

        if (threadRecord == null) {
            recipient.removeListener(this);
            Log.debug(TAG, "onModifyAvatar 2");
            return;
        }


        Log.debug(TAG, "onModifyAvatar 3");
        if (TextUtils.equals(recipient.getAddress().serialize(), this.recipient.getAddress().serialize())) {
            Util.runOnMain(() -> {

                Log.debug(TAG, "onModifyAvatar 4");
                avatarView.setAvatar(requestManager, recipient);
            });
        }


    }

    /**
     * Returns fullString with the query's words in bold and in the search highlight color, matched
     * without regard to case in the given locale. Null or empty text yields an empty span, and a
     * null or empty query yields the text unmarked.
     */
    public final Spanned highlightMatches(@NonNull Locale locale, @Nullable String fullString, @Nullable String substring) {
        LogUtil.error("testsearch","gethighlightspan->" + fullString + " - " + substring);
        if (TextUtils.isEmpty(fullString)) {
            return new SpannableString("");
        }

        // Newlines become spaces so the text stays on one line; the replacement keeps the length,
        // so indices found in the lowercased copy still line up with the span.
        fullString = fullString.replaceAll("\n", " ");
        if (TextUtils.isEmpty(substring)) {
            return new SpannableString(fullString);
        }

        String             fullStringNormalized = fullString.toLowerCase(locale);
        // The query is lowercased and split on single spaces, and blank pieces are dropped, so "al
        // smi" yields the words al and smi.
        List<String>       targetStrings        = Stream.of(substring.toLowerCase(locale).split(" ")).filter(t -> t.trim().length() > 0).toList();
        Spannable          span                 = new SpannableString(fullString);
        int                startPosition        = 0;

        // Each word is searched only after the end of the previous match, so words must occur in
        // query order. Example: in "Alice Smith" the query "al smi" marks 0 to 2 and 6 to 9, while
        // "smith al" marks 6 to 11 and then stops because the start position has reached the end.
        // A missing word is skipped without moving the start position.
        for (String target : targetStrings) {
            if (startPosition >= span.length()) break;
            int matchPosition = fullStringNormalized.indexOf(target, startPosition);
            if (matchPosition < 0) continue;
            // The end is clamped to the span length because lowercasing in some locales can make
            // the normalized copy longer than the original text.
            startPosition = Math.min(matchPosition + target.length(), span.length());

            span.setSpan(new StyleSpan(Typeface.BOLD), matchPosition, startPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(com.beltadex.ant.theme.ThemeColors.getInstance().getColor(R.color.search_highlight)), matchPosition, startPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return span;
    }

    /**
     * Picks the badges for the thread. With unread messages the pin is hidden and the count badge
     * shows, replaced by the muted badge only when the recipient is both muted and in no-disturb
     * mode. An unread mention then hides both count badges and shows the mention badge or, under
     * the same muted rule, the muted mention badge.
     */
    private void setUnreadIndicator(ChatMessage threadRecord) {
        if (threadRecord != null && threadRecord.getUnreadCount() != 0) {
            pinIcon.setVisibility(GONE);
            if (recipient.isMuted() && recipient.isNoDisturb()) {
                mutedBadgeView.setVisibility(View.VISIBLE);
                unreadBadgeView.setVisibility(View.GONE);
            } else {
                mutedBadgeView.setVisibility(View.GONE);
                unreadBadgeView.setVisibility(View.VISIBLE);
            }

            if (threadRecord.hasUnreadMention()) {
                mutedBadgeView.setVisibility(View.GONE);
                unreadBadgeView.setVisibility(View.GONE);
                if (recipient.isMuted() && recipient.isNoDisturb()) {
                    mentionBadgeView.setVisibility(View.GONE);
                    mutedMentionBadgeView.setVisibility(View.VISIBLE);
                } else {
                    mentionBadgeView.setVisibility(View.VISIBLE);
                    mutedMentionBadgeView.setVisibility(View.GONE);
                }
            } else {
                mentionBadgeView.setVisibility(View.GONE);
                mutedMentionBadgeView.setVisibility(View.GONE);
            }
            // The count badge is marked selected for any muted recipient, whether or not
            // no-disturb is set, and counts above 999 are capped: 1500 shows 999+, while 999 shows
            // 999.
            unreadBadgeView.setSelected(recipient.isMuted());
            unreadBadgeView.setText(threadRecord.getUnreadCount() > 999 ? "999+" : String.valueOf(threadRecord.getUnreadCount()));
        } else {
            // With no unread messages both count badges are hidden, the pin follows the thread's
            // pinned flag, and the mention badges follow the same rule as above.
            unreadBadgeView.setVisibility(View.GONE);
            mutedBadgeView.setVisibility(View.GONE);
            if (threadRecord.isPinned()) {
                pinIcon.setVisibility(VISIBLE);
            } else {
                pinIcon.setVisibility(GONE);
            }

            if (threadRecord.hasUnreadMention()) {
                mutedBadgeView.setVisibility(View.GONE);
                unreadBadgeView.setVisibility(View.GONE);
                if (recipient.isMuted() && recipient.isNoDisturb()) {
                    mentionBadgeView.setVisibility(View.GONE);
                    mutedMentionBadgeView.setVisibility(View.VISIBLE);
                } else {
                    mentionBadgeView.setVisibility(View.VISIBLE);
                    mutedMentionBadgeView.setVisibility(View.GONE);
                }
            } else {
                mentionBadgeView.setVisibility(View.GONE);
                mutedMentionBadgeView.setVisibility(View.GONE);
            }
        }

    }

    public Recipient getRecipient() {
        return recipient;
    }

    public long getThreadId() {
        return threadId;
    }

    public long getLastSeen() {
        return lastSeenTimestamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getDistributionType() {
        return distributionType;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-subscribes only rows bound through bind and not yet unbound, since
        // onDetachedFromWindow unregisters unconditionally.
        if (statusEventsBound) EventBusUtils.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusUtils.unregister(this);

    }

    /**
     * Fills a message search hit: the body snippet is highlighted, every badge, tick, alert and
     * the thumbnail are hidden, and batch selection is cleared. threadId and threadRecord are not
     * assigned here.
     */
    public void bindSearchResult(@NonNull MessageResult messageResult,
                                 @NonNull RequestManager glideRequests,
                                 @NonNull Locale locale,
                                 @Nullable String highlightSubstring) {
        Log.debug(TAG, "bindBySearch4");
        this.selectedThreadIds = Collections.emptySet();

        this.recipient = messageResult.recipient;
        this.requestManager = glideRequests;

        this.recipient.addListener(this);

        if (TextUtils.equals("1", recipient.getAddress().serialize())) {
            secureIcon.setVisibility(View.VISIBLE);
        } else {
            secureIcon.setVisibility(View.GONE);
        }

        this.fromView.bindRecipient(this.recipient, true);

        this.subjectView.setText(highlightMatches(locale, messageResult.bodySnippet, highlightSubstring));

        // Outgoing hits with a positive sent time show that time, and everything else shows the
        // received time; for example an outgoing hit with sentTimestamp 0 shows
        // receivedTimestampMs.
        dateView.setText(DateUtils.formatTime(
                getContext(),
                locale,
                messageResult.isOutgoing() && messageResult.sentTimestamp > 0 ? messageResult.sentTimestamp : messageResult.receivedTimestampMs
        ));

        unreadBadgeView.setVisibility(View.GONE);
        mutedBadgeView.setVisibility(View.GONE);
        mentionBadgeView.setVisibility(View.GONE);
        mutedMentionBadgeView.setVisibility(View.GONE);
        deliveryStatusView.setNone();
        alertView.setNone();

        thumbnailView.setVisibility(GONE);

        if (this.recipient.isGroupRecipient()) {
            this.groupIcon.setVisibility(View.VISIBLE);
        } else {
            this.groupIcon.setVisibility(View.GONE);
        }

        setBatchState(false);
        setRippleColor(recipient);
        this.avatarView.setAvatar(requestManager, recipient);
    }

    /**
     * Shows a recipient with the count formatted into the search header string as its subject,
     * loading the avatar with its own AvatarCacheFactory manager.
     */
    public void bindCount(@NonNull CountedRecipient countRecipient, boolean searching) {
        this.selectedThreadIds = Collections.emptySet();
        this.recipient = countRecipient.recipient;
        this.requestManager = AvatarCacheFactory.create(getContext());

        this.recipient.addListener(this);

        this.fromView.bindRecipient(this.recipient, true);

        if (this.recipient.isGroupRecipient()) {
            this.groupIcon.setVisibility(View.VISIBLE);
        } else {
            this.groupIcon.setVisibility(View.GONE);
        }

        if (TextUtils.equals("1", recipient.getAddress().serialize())) {
            secureIcon.setVisibility(View.VISIBLE);
        } else {
            secureIcon.setVisibility(View.GONE);
        }
        avatarView.setAvatar(requestManager, recipient);

        subjectView.setVisibility(View.VISIBLE);
        subjectView.setText(getContext().getString(R.string.SearchResultsHeader_person_header, countRecipient.count));
    }

    /*
    * 初始化搜索消息
    * */
    public void bindSearchMessage(@NonNull MessageResult messageResult,
                                  @NonNull RequestManager glideRequests,
                                  @NonNull Locale locale,
                                  @Nullable String highlightSubstring,
                                  boolean displaySender, boolean displayGroupName
    ) {
        Log.debug(TAG, "bindBySearch3");
        this.selectedThreadIds = Collections.emptySet();

        this.recipient = messageResult.recipient;
        this.requestManager = glideRequests;
        this.recipient.addListener(this);
        if (TextUtils.equals("1", recipient.getAddress().serialize())) {
            secureIcon.setVisibility(View.VISIBLE);
        } else {
            secureIcon.setVisibility(View.GONE);
        }

        // Sender label priority: the local user gets the "you" string, then a non-empty remark,
        // then the group nickname when displaySender is set, and otherwise fromView formats the
        // recipient.
        if (TextUtils.equals(recipient.getAddress().serialize(), AppPreferences.getLocalNumber(getContext()))) {
            fromView.setText(R.string.MmsMessageRecord_you);
        } else {
            if (!TextUtils.isEmpty(recipient.getRemarks())) {
                fromView.setText(recipient.getRemarks());
            } else if (displaySender && !TextUtils.isEmpty(recipient.group_nickName)) {
                fromView.setText(recipient.group_nickName);
            } else {
                fromView.bindRecipient(this.recipient, true);
            }
        }
        subjectView.setVisibility(View.VISIBLE);
        subjectView.setText(highlightMatches(locale, messageResult.bodySnippet, highlightSubstring));

        dateView.setVisibility(View.VISIBLE);
        // Outgoing hits show the sent time and incoming ones the received time.
        dateView.setText(DateUtils.formatTime(getContext(), locale, messageResult.isOutgoing() ? messageResult.sentTimestamp : messageResult.receivedTimestampMs));

        if (this.recipient.isGroupRecipient()) {
            this.groupIcon.setVisibility(View.VISIBLE);
        } else {
            this.groupIcon.setVisibility(View.GONE);
        }

        this.avatarView.setAvatar(requestManager, recipient);
    }

    /**
     * Puts fromView in search mode and lets it build the title from the recipient, then loads the
     * avatar with a fresh AvatarCacheFactory manager; subject, date and badges are not touched
     * here.
     */
    public void bindFromSearch(Recipient recipient, Locale locale) {
        this.recipient = recipient;
        this.requestManager = AvatarCacheFactory.create(getContext());

        this.recipient.addListener(this);
        this.fromView.setFromSearch(true);
        this.fromView.setMsgRecordSearchTitle(recipient);
        this.avatarView.setAvatar(requestManager, recipient);

        if (TextUtils.equals("1", recipient.getAddress().serialize())) {
            secureIcon.setVisibility(View.VISIBLE);
        } else {
            secureIcon.setVisibility(View.GONE);
        }
        if (TextUtils.equals("1", recipient.getAddress().serialize())) {
            secureIcon.setVisibility(View.VISIBLE);
        } else {
            secureIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a contact or group search hit, choosing which fields to show from where the query
     * matched.
     */
    public void bindContactSearch(Recipient recipient, Locale locale, String query, boolean searching) {
        Log.debug(TAG, "bindRecipientSearch");
        this.selectedThreadIds = Collections.emptySet();
        this.recipient = recipient;
        this.requestManager = AvatarCacheFactory.create(getContext());

        this.fromView.setFromSearch(true);
        this.recipient.addListener(this);
        if (TextUtils.equals("1", recipient.getAddress().serialize())) {
            secureIcon.setVisibility(View.VISIBLE);
        } else {
            secureIcon.setVisibility(View.GONE);
        }
        LogUtil.error("searchListItem", "bind recipient ->" + recipient.getName() + " - " + recipient.isGroupRecipient() + " - " + recipient.getParticipants());
        if (recipient.isGroupRecipient()) {
            groupIcon.setVisibility(View.VISIBLE);
            this.fromView.setText(highlightMatches(locale, recipient.getName(), query));
            subjectView.setVisibility(View.VISIBLE);
            // Group hits show the highlighted group name, with the participant count formatted
            // into the member string as the subject.
            subjectView.setText(getContext().getString(R.string.MessageNotifier_d_member, recipient.getParticipants().size()));
        } else {
            groupIcon.setVisibility(View.GONE);
            // Each flag is a case-insensitive containment test in the default locale. The first
            // true flag in the order remark, profile name, user name, remark pinyin, pinyin,
            // remark first-char, pinyin first-char selects the branch below. An empty query makes
            // every flag true, so the remark branch runs and highlightMatches returns the remark
            // unmarked.
            boolean remarkContains = recipient.getRemarks().toLowerCase().contains(query.toLowerCase());
            boolean userNameContains = recipient.getUserName().toLowerCase().contains(query.toLowerCase());
            boolean nicknameContains = recipient.getProfileName().toLowerCase().contains(query.toLowerCase());
            boolean remarkPinyinContains = recipient.getRemarkPinyin().toLowerCase().contains(query.toLowerCase());
            boolean pinyinContains = recipient.getPinyin().toLowerCase().contains(query.toLowerCase());
            boolean remarkFiestCharContains = recipient.getRemarkFirstChar().toLowerCase().contains(query.toLowerCase());
            boolean pinyinFiestCharContains = recipient.getPinyinFirstChar().toLowerCase().contains(query.toLowerCase());

            // Example: remark Bob, profile name Bobby and query bob make both flags true, so the
            // name line shows Bob with its match marked and the subject shows the name label, a
            // colon and Bobby with Bob marked.
            if (remarkContains) {
                //先显示备注,再看是否显示下面显示昵称
                this.fromView.setText(highlightMatches(locale, recipient.getRemarks(), query));
                if (nicknameContains) {
                    //推荐昵称
                    subjectView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder spannableStringBuilderNickName = new SpannableStringBuilder();
                    spannableStringBuilderNickName.append(getContext().getString(R.string.ContactsAdapter_name)).append(":").append(highlightMatches(locale, recipient.getProfileName(), query));
                    subjectView.setText(spannableStringBuilderNickName);
                } else {
                    subjectView.setVisibility(View.GONE);
                }
            } else if (nicknameContains) {
                //先看是否有备注，优先显示备注
                if (!TextUtils.isEmpty(recipient.getRemarks())) {
                    this.fromView.setText(recipient.getRemarks());
                    subjectView.setVisibility(View.VISIBLE);
                    //推荐昵称
                    SpannableStringBuilder spannableStringBuilderNickName = new SpannableStringBuilder();
                    spannableStringBuilderNickName.append(getContext().getString(R.string.ContactsAdapter_name)).append(":").append(highlightMatches(locale, recipient.getProfileName(), query));
                    subjectView.setText(spannableStringBuilderNickName);
                } else {
                    this.fromView.setText(highlightMatches(locale, recipient.getProfileName(), query));
                    subjectView.setVisibility(View.GONE);
                }
            } else if (userNameContains) {
                //优先显示备注
                if (!TextUtils.isEmpty(recipient.getRemarks())) {
                    this.fromView.setText(recipient.getRemarks());
                } else {
                    this.fromView.setText(recipient.getProfileName());
                }
                // A user-name match always shows the user-name label, a colon and the highlighted
                // user name as the subject, under a plain remark or profile name.
                subjectView.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannableStringBuilderNickName = new SpannableStringBuilder();
                spannableStringBuilderNickName.append(getContext().getString(R.string.ActivityChatGarbage_ActivityPid)).append(":").append(highlightMatches(locale, recipient.getUserName(), query));
                subjectView.setText(spannableStringBuilderNickName);
            } else if (remarkPinyinContains) {
                // highlightMatches marks the query only where it also occurs in the displayed
                // remark or profile name, so a match found only in a pinyin or first-char field
                // shows unmarked text.
                this.fromView.setText(highlightMatches(locale, recipient.getRemarks(), query));
                if (nicknameContains) {
                    subjectView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder spannableStringBuilderNickName = new SpannableStringBuilder();
                    spannableStringBuilderNickName.append(getContext().getString(R.string.ContactsAdapter_name)).append(":").append(highlightMatches(locale, recipient.getProfileName(), query));
                    subjectView.setText(spannableStringBuilderNickName);
                } else {
                    subjectView.setVisibility(View.GONE);
                }
            } else if (pinyinContains) {
                //优先显示备注
                if (!TextUtils.isEmpty(recipient.getRemarks())) {
                    this.fromView.setText(recipient.getRemarks());
                    //推荐昵称
                    subjectView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder spannableStringBuilderNickName = new SpannableStringBuilder();
                    spannableStringBuilderNickName.append(getContext().getString(R.string.ContactsAdapter_name)).append(":").append(highlightMatches(locale, recipient.getProfileName(), query));
                    subjectView.setText(spannableStringBuilderNickName);
                } else {
                    this.fromView.setText(highlightMatches(locale, recipient.getProfileName(), query));
                    subjectView.setVisibility(View.GONE);
                }
            } else if (remarkFiestCharContains) {
                this.fromView.setText(highlightMatches(locale, recipient.getRemarks(), query));
                if (nicknameContains) {
                    //推荐昵称
                    subjectView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder spannableStringBuilderNickName = new SpannableStringBuilder();
                    spannableStringBuilderNickName.append(getContext().getString(R.string.ContactsAdapter_name)).append(":").append(highlightMatches(locale, recipient.getProfileName(), query));
                    subjectView.setText(spannableStringBuilderNickName);
                } else {
                    subjectView.setVisibility(View.GONE);
                }
            } else if (pinyinFiestCharContains) {
                //优先显示备注
                if (!TextUtils.isEmpty(recipient.getRemarks())) {
                    this.fromView.setText(recipient.getRemarks());
                    //推荐昵称
                    subjectView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder spannableStringBuilderNickName = new SpannableStringBuilder();
                    spannableStringBuilderNickName.append(getContext().getString(R.string.ContactsAdapter_name)).append(":").append(highlightMatches(locale, recipient.getProfileName(), query));
                    subjectView.setText(spannableStringBuilderNickName);
                } else {
                    this.fromView.setText(highlightMatches(locale, recipient.getProfileName(), query));
                    subjectView.setVisibility(View.GONE);
                }
            } else {
                // Reached when no flag matched: a non-empty remark is shown with the profile name
                // line beneath it, and otherwise only the profile name is shown.
                if (!TextUtils.isEmpty(recipient.getRemarks())) {
                    this.fromView.setText(highlightMatches(locale, recipient.getRemarks(), query));
                    //推荐昵称
                    subjectView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder spannableStringBuilderNickName = new SpannableStringBuilder();
                    spannableStringBuilderNickName.append(getContext().getString(R.string.ContactsAdapter_name)).append(":").append(highlightMatches(locale, recipient.getProfileName(), query));
                    subjectView.setText(spannableStringBuilderNickName);
                } else {
                    this.fromView.setText(highlightMatches(locale, recipient.getProfileName(), query));
                    subjectView.setVisibility(View.GONE);
                }
            }

        }
        this.avatarView.setAvatar(requestManager, recipient);
    }

    /**
     * Fills a recipient search hit. The name line prefers the remark, then the recipient name,
     * then the profile name, each highlighted, and the subject shows the user-name label, a colon
     * and the user name, so a query matching the user name is marked there.
     */
    public void bindSearchRecipient(@NonNull Recipient recipient,
                                    @NonNull RequestManager glideRequests,
                                    @NonNull Locale locale,
                                    @Nullable String highlightSubstring) {
        Log.debug(TAG, "bindBySearch2");
        this.selectedThreadIds = Collections.emptySet();
        this.recipient = recipient;
        this.requestManager = glideRequests;
        this.recipient.addListener(this);

        if (!TextUtils.isEmpty(this.recipient.getRemarks())) {
            this.fromView.setText(highlightMatches(locale, this.recipient.getRemarks(), highlightSubstring));
        } else {
            if (TextUtils.isEmpty(this.recipient.getName())) {
                this.fromView.setText(highlightMatches(locale, this.recipient.getProfileName(), highlightSubstring));
            } else {
                this.fromView.setText(highlightMatches(locale, this.recipient.getName(), highlightSubstring));
            }
        }
        String pId = String.format("%s:%s", getContext().getString(R.string.ActivityChatGarbage_ActivityPid), recipient.getUserName());

        // For the local user the stored profile name replaces the recipient's, a
        // RetrieveProfileJob is queued for this recipient, and the name line is redrawn from the
        // stored name.
        if (!TextUtils.isEmpty(pId) && TextUtils.equals(recipient.getAddress().serialize(), AppPreferences.getLocalNumber(getContext()))) {
            recipient.setProfileName(AppPreferences.getProfileName(getContext()));
            ApplicationContext.getInstance().getJobManager().add(new RetrieveProfileJob(ApplicationContext.getInstance(), this.recipient));
            this.fromView.setText(highlightMatches(locale, AppPreferences.getProfileName(getContext()), highlightSubstring));

            pId = String.format("%s:%s", getContext().getString(R.string.ActivityChatGarbage_ActivityPid), recipient.getUserName());
        }

        this.subjectView.setText(highlightMatches(locale, pId, highlightSubstring));
        // Date, badges, tick, alert and thumbnail are cleared because a recycled row may still
        // show them from a thread binding.
        this.dateView.setText("");

        this.unreadBadgeView.setVisibility(View.GONE);
        this.mutedBadgeView.setVisibility(View.GONE);
        this.mentionBadgeView.setVisibility(View.GONE);
        this.mutedMentionBadgeView.setVisibility(View.GONE);
        this.deliveryStatusView.setNone();
        this.alertView.setNone();
        this.thumbnailView.setVisibility(GONE);

        if (this.recipient.isGroupRecipient()) {
            this.groupIcon.setVisibility(View.VISIBLE);
        } else {
            this.groupIcon.setVisibility(View.GONE);
        }


        setBatchState(false);
        setRippleColor(recipient);
        this.avatarView.setAvatar(requestManager, this.recipient);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshCustomStatusEvent event) {
        // The event bus delivers this on the main thread, so views can be touched directly; only
        // the which value compared here triggers a refresh, and any other value is ignored.
        if (event.which == 403) {
            refreshCustomStatus();
        }
    }

    /**
     * Loads at the "50_50" size key. StickerLoadObserver applies the result. Each failure
     * schedules one more attempt 5 s later, and that attempt can fail and reschedule in turn,
     * until the screen showing the list is destroyed.
     */
    public final void loadSticker(ImageView stickerView, IStickerData stickerData) {
        // The observer keeps this row, the target view and the sticker data so that a failed load
        // can be reissued later through loadStickerInto.
        com.beltadex.ant.sticker.data.StickerManager.getInstance()
                .loadSticker(getContext(), stickerData, "50_50")
                .subscribe(new StickerLoadObserver(this, stickerView, stickerData));
    }

    /**
     * Shows the recipient's stored custom status: a sticker when the status has an origin key,
     * otherwise its emoji text, and nothing when no status is stored. It reads recipient, so a
     * binder must set that first.
     */
    public final void refreshCustomStatus() {
        CustomStatus customStatus = AppPreferences.getCustomStatus(getContext(), recipient.getAddress().serialize());
        if (customStatus != null) {
            if (!TextUtils.isEmpty(customStatus.getStickerOriginKey())) {
                // Adapter over the stored status; each getter reads the status when called, giving
                // the loader its sticker type and both path keys.
                IStickerData iStickerData = new IStickerData() {
                    @Override
                    public int getStickerType() {
                        return customStatus.getStickerType();
                    }

                    @Override
                    public String getOriginalPathKey() {
                        return customStatus.getStickerOriginKey();
                    }

                    @Override
                    public String getThumbnailPathKey() {
                        return customStatus.getStickerThumbnailKey();
                    }
                };
                stickerView.setVisibility(View.VISIBLE);
                emojiStatusView.setVisibility(View.GONE);
                loadSticker(stickerView, iStickerData);
            } else {
                stickerView.setVisibility(View.GONE);
                emojiStatusView.setVisibility(View.VISIBLE);
                emojiStatusView.setText(customStatus.getEmoji());
            }
        } else {
            // Before hiding the view, an animated drawable left from an earlier status is
            // recycled, and the emoji text is cleared so a recycled row cannot show an old status.
            if (stickerView.getDrawable() instanceof RLottieDrawable) {
                ((RLottieDrawable) stickerView.getDrawable()).recycle();
            }
            stickerView.setVisibility(View.GONE);
            emojiStatusView.setVisibility(View.GONE);
            emojiStatusView.setText("");
        }
    }

}
