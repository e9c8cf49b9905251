/*
 * Keeps a sliding window of one thread's conversation rows in a database cursor and hands
 * MessageRecords to a list view through ConversationViewCallback, caching them under "type;id"
 * keys. Every load goes through loadWindow, which swaps the cursor under cursorLock and sets
 * startPosition and endPosition relative to offset. Callers set loading first, and loadWindow
 * clears it. The async entry points wrap loads in RxJava Flowables and deliver on the main thread,
 * while next, previous and refresh loads run on the executor. Events from ConversationEventSource
 * are mapped by action code to reload, delete, reset, expiry or voice tasks; while busy, they are
 * queued as pending keys for processPending. Selection sets are kept beside the cache and
 * reapplied whenever getMessageAt builds a record.
 */
package com.beltadex.ant.ui.chat.data_handler;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.attachments.DatabaseAttachment;
import com.beltadex.ant.beans.EmptyCursor;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.NoSuchMessageException;
import com.beltadex.ant.database.model.MediaMmsMessageRecord;
import com.beltadex.ant.mms.SlideDeck;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chat.view_controller.ConversationAdapter;
import com.beltadex.ant.util.Constant;
import com.beltadex.ant.util.LRUCache;
import com.beltadex.ant.util.event.EventBusUtils;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ContactShareRecord;
import com.beltadex.ant.database.model.MessageRecord;
import lib.im.app.conversation.event.ConversationEventSource;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.mms.Attachment2;
import com.beltadex.ant.mms.Slide;
import app.lib.core.ui.selection.SelectionEntry;

import io.reactivex.BackpressureStrategy;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.whispersystems.libsignal.util.Pair;

import scheduler.HandlerScheduler;

public class ConversationDataHandler {

    public static final String LOG_TAG = "ConversationDataHandler";
    /**
     * Both schedulers wrap Handlers bound to the constructing thread's looper; in this class they
     * are only created and then released in release().
     */
    public final HandlerScheduler primaryScheduler;
    public HandlerScheduler secondaryScheduler;

    // Handled action type.
    public final int ACTION_NEW = 1;
    /**
     * Codes 1 to 9 are compared with ConversationEvent.action in onNotifyEvent. They are final
     * fields with constant initializers, which is why they can serve as switch case labels there;
     * codes 10, 11 and 12 appear there only as literals.
     */
    public final int ACTION_UPDATE = 2;
    public final int ACTION_REMOVE = 3;
    public final int ACTION_MOVE = 4;
    public final int ACTION_SYNC = 5;
    public final int ACTION_RESET = 6;
    public final int ACTION_LOAD = 7;
    public final int ACTION_DELETE = 8;
    public final int ACTION_REFRESH = 9;

    public ConversationViewCallback viewCallback;
    public Recipient recipient;
    public long threadId;
    /**
     * LRU of 90 entries keyed by buildMessageKey; evicting a record whose changed flag is set
     * schedules refreshAsync, so edits not yet redrawn are re-read from the window.
     */
    public final Map<String, MessageRecord> messageCache;          // db records cached for showing the recyclerview list
    /**
     * Filled by ACTION_UPDATE events while busy; processPending acts only on the first key and
     * then clears the rest.
     */
    public final List<String> pendingInsertKeys;
    /**
     * Filled by ACTION_REMOVE events while busy; processPending drops each key from every cache,
     * then recounts and reloads the window.
     */
    public final Set<String> pendingRemoveKeys;
    /**
     * Filled by any busy-time action other than update, remove and sync; processPending reloads
     * each record, or does one full reload when a key's type part is the text "null".
     */
    public final Set<String> pendingDeleteKeys;
    public final Set<String> unresolvedKeys;                       // keys of records that are read again from the db on the next getMessageAt
    /**
     * Partial selections of a record's items; getSelectionCount adds them to whole-record
     * selections, and getMessageAt and updatePendingSelection attach the matching ones to each
     * record.
     */
    public final Set<SelectionEntry> pendingSelections;
    /**
     * Flagged messages appended by loadMessageList; deleteMessage removes entries one by one.
     */
    public final List<MessageRecord> messageList;
    /**
     * This class only removes keys from it or clears it, always together with messageCache.
     */
    public final Map<String, MessageRecord> messageIndex;
    /**
     * Whole-record selections; mediaMessages and expiringMessages are subsets kept in step by
     * registerMessage and removeFromSelection.
     */
    public final Set<MessageRecord> selectedMessages;
    public final Set<MessageRecord> mediaMessages;
    public final Set<MessageRecord> expiringMessages;
    /**
     * Set in onSubscribe of subscribeNotifications and disposed in release; resubscribing after an
     * error replaces it.
     */
    public Disposable subscription;
    /**
     * Rows that exist in the database above the adapter's rows. The database index of window row i
     * is i + startPosition + offset.
     */
    public int offset; // current total count = totalSize + offset
    /**
     * Database start minus offset: loadWindow(65, 120) with offset 5 and 120 rows gives
     * startPosition 60 and endPosition 179.
     */
    public int startPosition;
    public int endPosition;
    /**
     * Row count reported to the view; updateTotalCount re-queries the database instead of
     * accepting 0 or any value not above endPosition.
     */
    public int totalSize;
    /**
     * Starts true; while it is true onNotifyEvent ignores every event. onSubscribe clears it and
     * release sets it again.
     */
    public boolean ready;
    /**
     * Guards window loads. claimLoad tests and sets it under the instance monitor, other callers
     * set it directly, and loadWindow clears it on both of its exits.
     */
    public volatile boolean loading;
    /**
     * While true, onNotifyEvent queues events as pending keys instead of running them;
     * setTaskHandling(true) and a busy-time ACTION_SYNC set it, and resetConversation and
     * processPending clear it.
     */
    public boolean busy;

    /**
     * Read and replaced only while cursorLock is held, in loadWindow, getMessageAt and
     * collectVoiceItems.
     */
    public Cursor cursor;
    public final Object cursorLock = new Object();
    public ExecutorService executor;
    /**
     * Time of the last accepted refreshCurrentData call, used to drop calls that arrive within 500
     * ms of it.
     */
    public long lastRefreshTime;
    public Handler refreshHandler;
    public Handler mainHandler;
    /**
     * The one pending 200 ms count check from loadWindow; each new load removes the previous one
     * before posting its own.
     */
    public Runnable notifyRunnable;
    /**
     * Last task posted by setTaskHandling(false); resetConversation cancels it with interruption.
     */
    public FutureTask currentTask;
    /**
     * nextLoading and previousLoading stop duplicate requests from being queued; the load methods
     * clear them when they finish.
     */
    public boolean nextLoading;
    public boolean previousLoading;
    /**
     * The one pending delayed window reload from reloadMessageRecord; release removes it.
     */
    public Runnable reloadRunnable;
    public Handler reloadHandler;

    public static long cacheTimestamp=0;

    /**
     * Runs the full reload synchronously on the subscribing thread; the emitter receives nothing.
     */
    private void clearAndReloadTask(ObservableEmitter<Object> e) throws Exception {
        clearAndReload();
    }

    private void reloadMessageTask(long id, String type, ObservableEmitter<Object> e) throws Exception {
        reloadMessageRecord(id, type);
    }

    /**
     * Acts only on a cached ContactShareRecord with audio: it clears the voice flag on the first
     * attachment, marks the record changed and emits [1, position], or [5] when the position is
     * unknown. Any other case marks the key unresolved so the next getMessageAt re-reads it.
     */
    private void markVoiceRead(long msgId, String type, ObservableEmitter<Integer[]> emitter) throws Exception {
        String key = buildMessageKey(msgId, type);
        MessageRecord record = messageCache.get(key);
        if (record instanceof ContactShareRecord && record.hasAudio()) {
            record.changed = true;
            DatabaseAttachment databaseAttachment = (DatabaseAttachment)((ContactShareRecord) record).getSlideDeck().asAttachments().get(0);
            databaseAttachment.setVoiceRed(0);
            if(record.position>-1){
                emitter.onNext(new Integer[]{1,record.position});
            }else{
                emitter.onNext(new Integer[]{5});
            }
            return;
        }

        unresolvedKeys.add(key);
    }

    /**
     * Result protocol shared by the voice, expiry and expiry-start tasks: code 1 redraws the
     * single row in element 1, code 5 redraws the whole range, and other codes are ignored.
     */
    private void handleMessageLoadResult(Integer[] record) throws Exception {
        int type=record[0];
        if(type==1){
            notifyPosition(record[1]);
        }else if(type==5){
            notifyRangeChanged();
        }
    }

    /**
     * The window end is min(totalSize - 1, limit + 60), or 119 when limit is not positive. With
     * limit 30 and 500 rows the end is 90 and the length 91, which loadWindow raises to 120.
     * Last-seen info from the thread database is emitted once the rows are loaded.
     */
    private void initConversation(int limit, FlowableEmitter<Pair<Long, Boolean>> emitter) throws Exception{
        updateTotalCount(DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getConversationCount(threadId));
        int endPosion = limit > 0 ? Math.min(totalSize - 1, limit + 60) : 119;
        int length = endPosion - 0 + 1;
        LogUtil.trace("testinitconversation", "init load start=0 -end=" + endPosion + " - " + length);
        loadWindow(0, length);
        LogUtil.trace("testinitconversation", "init load 1 start=" + startPosition + " -end=" + endPosition + " - " + totalSize);
        setOffset(0);
        emitter.onNext(DatabaseFactory.getThreadDatabase(viewCallback.getContext()).getLastSeenInfo(threadId));
        emitter.onComplete();
    }

    /**
     * When busy, events are only queued, except ACTION_SYNC, whose reset task clears busy at its
     * end. When not busy and not ready, the thread's needs-update flag is cleared and the action
     * picks a task; unknown actions map to a no-op Observable.just(0), which the flatMap merges.
     */
    private ObservableSource<?> onNotifyEvent(ConversationEventSource.ConversationEvent event) throws Exception {
        LogUtil.trace("testconversationnotify", "notify---------------------------------------------------->"+event.action+" - "+event.messageId+" - "+event.type+" - "+ready+" - "+ busy);
        if(busy) {
            switch (event.action){
                case ACTION_UPDATE:
                    pendingInsertKeys.add(buildMessageKey(event.messageId, event.type));
                    break;
                case ACTION_REMOVE:
                    pendingRemoveKeys.add(buildMessageKey(event.messageId, event.type));
                    break;
                case ACTION_SYNC:
                    busy = true;
                    return createResetTask();
                default:
                    pendingDeleteKeys.add(buildMessageKey(event.messageId, event.type));
            }

            return Observable.just(0);
        }

        if(ready) {
            return Observable.just(0);
        }
        // Done before dispatch, so the flag is cleared even for actions that build no task.
        DatabaseFactory.getThreadDatabase(viewCallback.getContext()).setNeedsUpdate(threadId, false);
        switch (event.action) {
            case ACTION_NEW:
                return createReloadTask(event.messageId, event.type);
            case ACTION_UPDATE:
                EventBusUtils.post("set_save_thread");
                return createSaveThreadTask(event.messageId, event.type);
            case ACTION_REMOVE:
                return createDeleteTask(event.messageId, event.type);
            case ACTION_SYNC:
                return createResetTask();
            case ACTION_RESET:
                return createReloadTask(event.messageId, event.type);
            case ACTION_LOAD:
                return createLoadTask();
            case ACTION_DELETE:
                return createExpireTask(event.messageId, event.type, event.time);
            case ACTION_REFRESH:
                return createReloadTask(event.messageId, event.type);
            case 10:
                return createReloadTask(event.messageId, event.type);
            case 11:
                return createVoiceTask(event.messageId, event.type);
            case 12:
                return createExpireStartTask(event.messageId, event.location, event.type, event.time);
        }

        return Observable.just(0);
    }

    /**
     * Looks up the record's position in the thread by its date and emits it.
     */
    private void emitMessageKey(MessageRecord object, FlowableEmitter<Integer> emitter) throws Exception {
        emitter.onNext(DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getMessagePosition(threadId, object.getDate()));
        emitter.onComplete();
    }

    /**
     * Looks up a position by date and sender address.
     */
    private void emitThreadRecord(long date, Address address, FlowableEmitter<Integer> emitter) throws Exception {
        emitter.onNext(DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getMessagePositionByAddress(threadId, date, address));
        emitter.onComplete();
    }

    /**
     * Start 0 folds the offset into the total: totalSize 200 with offset 5 becomes 205, offset 0,
     * and false is emitted. A start inside (0, getEndIndex()) keeps it as offset: start 3 gives
     * 200 + 5 - 3 = 202, offset 3, and true is emitted. Any other start only moves the window and
     * emits nothing before completing.
     */
    private void loadRange(int start, int duration, FlowableEmitter<Boolean> emitter) throws Exception {
        LogUtil.trace("testinitconversation", "load start=" + start + " -limit=" + duration);
        loading = true;
        if (start == 0) {
            updateTotalCount(totalSize + offset);
            setOffset(0);
            loadWindow(start, duration);
            emitter.onNext(false);
        } else if (start > 0 && start < getEndIndex()) {
            updateTotalCount(totalSize + offset - start);
            setOffset(start);
            loadWindow(start, duration);
            emitter.onNext(true);
        } else {
            loadWindow(start, duration);
        }
        emitter.onComplete();
    }

    /**
     * Appends to messageList without clearing it, then emits the new size.
     */
    private void loadMessageList(FlowableEmitter<Integer> emitter) throws Exception {
        messageList.addAll(DatabaseFactory.getMmsDatabase(viewCallback.getContext()).getFlaggedMessages(threadId));
        emitter.onNext(messageList.size());
        emitter.onComplete();
    }

    /**
     * Test-and-set of loading under the instance monitor, so only one executor load proceeds at a
     * time.
     */
    private synchronized boolean claimLoad() {
        if (loading) {
            return false;
        }
        loading = true;
        return true;
    }

    /**
     * Spins in 5 ms steps until it wins claimLoad; interrupts are swallowed and the loop keeps
     * trying. The window start stays put and the length grows by 60: a window of 0..119 with
     * offset 0 reloads from 0 with length 180.
     */
    private void loadNextIfAble() {

        while (!claimLoad()) {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {}
        }
        LogUtil.trace("testloadconversation", "loadNextIfAble  1= -=");
        int start = getEndIndex();
        int length = endPosition - startPosition + 1 + 60;
        loadWindow(start, length);
        nextLoading=false;
    }

    /**
     * Moves the window start 60 rows toward database row 0 and turns the uncovered rows into
     * adapter rows. With offset 100 and window 0..119, start is 40, length 80 (raised to 120),
     * offset becomes 40, and the total grows by 60. With offset 30, start is 0 and the total grows
     * by 30 instead.
     */
    private void loadPreviousIfAble() {

        while (!claimLoad()) {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {}
        }

        int originTotal = totalSize;
        int originStart = startPosition + offset;
        int length;
        int newTotal = 0;
        int start = originStart - 60;
        if (start < 0) {
            newTotal = originTotal + offset;
            start = 0;
            length = endPosition + 1;
            setOffset(0);
        } else {
            newTotal = originTotal + offset - start;
            length = 1 + endPosition - start;
            setOffset(start);
        }
        // Computed before loadWindow, which leaves totalSize alone unless the cursor is null; the
        // view is then told how many rows were added at the top.
        int addition = newTotal - totalSize;
        loadWindow(start, length);
        if (totalSize != newTotal) {
            updateTotalCount(newTotal);
        }
        viewCallback.onPrepended(addition);

        previousLoading=false;
    }

    private void notifyCountChanged() throws Exception {
        viewCallback.onMessageListCountChanged(messageList.size());
    }

    /**
     * Clears the flag in the database before dropping the record from the list and emitting 0.
     */
    private void deleteMessage(MessageRecord object, FlowableEmitter<Integer> emitter) throws Exception {
        DatabaseFactory.getMmsDatabase(viewCallback.getContext()).setFlagged(object.getId(), false);
        messageList.remove(object);
        emitter.onNext(0);
        emitter.onComplete();
    }

    /**
     * Skips the refresh when a load is in flight; otherwise it re-reads the same range and clears
     * every cached changed flag.
     */
    private void refreshIfIdle() {
        if (loading) {
            return;
        }

        reloadWindow();
        resetRefreshFlags();
    }

    private void notifyOffsetChanged() {
        viewCallback.onOffsetChanged(offset);
    }

    /**
     * supportsDelivery selects the MMS database over the SMS database for markAsDeleted.
     */
    private void updateMessageStatus(boolean supportsDelivery, long id) {
        if (supportsDelivery) {
            DatabaseFactory.getMmsDatabase(viewCallback.getContext()).markAsDeleted(id);
        } else {
            DatabaseFactory.getSmsDatabase(viewCallback.getContext()).markAsDeleted(id);
        }
    }

    private void runTaskHandling() {
        processPending();
    }

    /**
     * A failed count query is only printed. For an incoming last-seen record, a non-negative
     * position from findLastSeenPosition (0 included, which it also returns when it reaches the
     * end) is emitted with the record. Otherwise the first 120 rows are loaded, and the code -1 is
     * emitted when a last-seen id existed or -9 when it did not.
     */
    private void restoreLastSeen(FlowableEmitter<Pair<Long, MessageRecord>> emitter) throws Exception{
        try {
            updateTotalCount(DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getConversationCount(threadId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        long id = DatabaseFactory.getThreadDatabase(viewCallback.getContext()).getLastSeenMessageId(threadId);
        if (id > 0) {
            MessageRecord record = getMessageById(id);
            if (record != null && !record.isOutgoing()) {
                int position = findLastSeenPosition("" + record.hashCode(), 0, 120);
                if (position >= 0) {
                    record.position = position;
                    emitter.onNext(new Pair<>(id, record));
                    emitter.onComplete();
                    return;
                }
            }
        }

        loading = true;
        loadWindow(0, 120);

        emitter.onNext(new Pair<Long, MessageRecord>(id > 0 ? -1L : -9L, null));
        emitter.onComplete();
    }

    /**
     * Searches from row 0 with a first window of 120 rows.
     */
    private void emitLastSeenPosition(String hashcode, FlowableEmitter<Integer> emitter) throws Exception {
        emitter.onNext(findLastSeenPosition(hashcode, 0, 120));
        emitter.onComplete();
    }

    /**
     * At position 0 with no offset the view just scrolls. Otherwise new rows stay out of the
     * adapter as offset: 205 db rows against a count of 200 give offset 5.
     * Called from the data handler's background thread: the list's position is read on the main thread.
     */
    private void loadNewMessages(ObservableEmitter<Object> emitter) throws Exception {
        ApplicationContext.getInstance().postToHandler(() -> {
            LogUtil.trace("testanimator2","before load new -> - "+offset+" - "+viewCallback.isAtLatest());
            if(offset==0 && viewCallback.isAtLatest()) {
                viewCallback.scrollToPosition(0);
            }else {
                // getTotalCount may itself re-query when totalSize is 0 or not above endPosition;
                // in that case both counts match and the offset becomes 0.
                setOffset(DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getConversationCount(threadId) - getTotalCount());
            }
        });
    }


    /**
     * The empty array is emitted without a result handler; the view learns of the removal through
     * removeMessage.
     */
    private void deleteMessageTask(long msgId, String type, ObservableEmitter<Integer[]> emitter) throws Exception {
        removeMessage(msgId, type);
        emitter.onNext(new Integer[]{});
    }

    /**
     * Clears caches and pending keys but keeps the selection sets and pendingSelections. The count
     * is taken after loadWindow so that updateTotalCount compares it against the new endPosition;
     * busy is cleared only after the reload.
     */
    private void resetConversation(ObservableEmitter<Object> e) throws Exception {
        if(currentTask!=null) {
            currentTask.cancel(true);
        }
        viewCallback.onReset();

        messageCache.clear();
        messageIndex.clear();
        pendingInsertKeys.clear();
        pendingDeleteKeys.clear();
        unresolvedKeys.clear();
        pendingRemoveKeys.clear();
        loading = true;
        loadWindow(0, 120);
        updateTotalCount(DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getConversationCount(threadId));
        viewCallback.onTotalCountChanged(totalSize, true);
        busy = false;
    }

    /**
     * An uncached record gets its key marked unresolved and emits nothing. Otherwise the new
     * expire time is stored, the record is marked changed so eviction triggers a refresh, and code
     * 1 or 5 is emitted.
     */
    private void setExpireTime(long msgId, String type, long expire, ObservableEmitter<Integer[]> emitter) throws Exception {
        String key = buildMessageKey(msgId, type);
        MessageRecord record = messageCache.get(key);

        if (record == null) {
            unresolvedKeys.add(key);
            return;
        }
        record.setExpireTime(expire);
        record.changed = true;

        if(record.position>-1){
            emitter.onNext(new Integer[]{1,record.position});
        }else{
            emitter.onNext(new Integer[]{5});
        }
    }

    private void handleRefreshResult(Integer[] object) throws Exception {
        if(object[0]==1){
            notifyPosition(object[1]);
        }else if(object[0]==5){
            notifyRangeChanged();
        }
    }

    /**
     * Casts the cached record to MediaMmsMessageRecord and stamps the start time on every slide
     * whose attachment location equals the token, so several slides can match. An uncached record
     * is only marked unresolved.
     */
    private void updateExpireStarted(long msgId, String token, String type, long time, ObservableEmitter<Integer[]> emitter) throws Exception {
        String key = buildMessageKey(msgId, type);
        MessageRecord record = messageCache.get(key);

        if (record == null) {
            unresolvedKeys.add(key);
            return;
        }

        MediaMmsMessageRecord message = (MediaMmsMessageRecord)  record;
        for (Slide slide : message.getSlideDeck().getSlides()) {
            if (token.equals(slide.asAttachment().getLocation())) {
                slide.asAttachment().setExpireStarted(time);
            }
        }

        record.changed = true;

        if(record.position>-1){
            emitter.onNext(new Integer[]{1,record.position});
        }else{
            emitter.onNext(new Integer[]{5});
        }
    }

    private void handleExpireResult(Integer[] object) throws Exception {
        if(object[0]==1){
            notifyPosition(object[1]);
        }else if(object[0]==5){
            notifyRangeChanged();
        }
    }


    /**
     * Must be constructed on a thread with a Looper: the three Handlers and both schedulers use
     * the no-argument Handler constructor and are bound to that thread. The instance stays ready,
     * and so ignores events, until subscribeNotifications runs.
     */
    public ConversationDataHandler(long threadId, Recipient recipient, ConversationViewCallback callback) {
        this.messageCache                   = Collections.synchronizedMap(new LRUCache<String, MessageRecord>(90){

            @Override
            public boolean removeEldestEntry(Map.Entry<String, MessageRecord> eldest) {
                // Evicting an entry whose changed flag is set queues refreshAsync, so the change
                // is redrawn from a fresh cursor.
                boolean result=super.removeEldestEntry(eldest);
                if(result){
                    if(eldest.getValue().changed){
                        ConversationDataHandler.this.refreshAsync();
                    }
                }
                return result;
            }
        });
        this.pendingInsertKeys              = Collections.synchronizedList(new ArrayList<String>());
        this.pendingRemoveKeys              = Collections.synchronizedSet(new HashSet<String>());
        this.pendingDeleteKeys              = Collections.synchronizedSet(new HashSet<String>());
        this.unresolvedKeys                 = Collections.synchronizedSet(new HashSet<String>());
        this.pendingSelections              = Collections.synchronizedSet(new HashSet<SelectionEntry>());

        this.messageIndex                   = Collections.synchronizedMap(new HashMap<String, MessageRecord>());
        this.selectedMessages               = Collections.synchronizedSet(new HashSet<MessageRecord>());
        this.mediaMessages                  = Collections.synchronizedSet(new HashSet<MessageRecord>());
        this.expiringMessages               = Collections.synchronizedSet(new HashSet<MessageRecord>());

        this.messageList                    = Collections.synchronizedList(new ArrayList<MessageRecord>());
        this.cursor                         = new EmptyCursor();
        this.ready = true;

        mainHandler = new Handler();
        reloadHandler = new Handler();
        refreshHandler = new Handler();

        LogUtil.debug(LOG_TAG, "setThreadId ConversationDataHandler threadId:" + threadId);
        this.threadId = threadId;
        this.viewCallback = callback;
        executor = Executors.newCachedThreadPool();
        primaryScheduler = new HandlerScheduler(new Handler());
        secondaryScheduler = new HandlerScheduler(new Handler());
        this.recipient = recipient;
    }

    /**
     * The field is set at once, but the view is told through a post that reads offset when it
     * runs; two quick calls, such as 5 then 0, both report 0.
     */
    public final void setOffset(int value) {
        offset = value;

        ApplicationContext.getInstance().postToHandler(()->{
            notifyOffsetChanged();
        });
    }

    /**
     * Only replaces the id; the window, cache and subscription keep referring to the old thread
     * until reloaded.
     */
    public void setThreadId(long threadId) {
        LogUtil.debug(LOG_TAG, "setThreadId threadId:" + threadId);
        this.threadId = threadId;
    }


    public int getEndPosition(){
        return endPosition;
    }


    /**
     * Only recomputes offset from the database count: 205 rows against a total of 200 gives 5. No
     * rows are loaded.
     */
    public void reloadFromEnd() {
        setOffset(DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getConversationCount(threadId) - getTotalCount());
    }

    /**
     * Loads the first 120 rows before counting, so that updateTotalCount compares the count with
     * the new endPosition; returns the resulting total.
     */
    public int loadLatest(){
        loading = true;
        loadWindow(0, 120);
        updateTotalCount(DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getConversationCount(threadId));
        return totalSize;
    }

    /**
     * Re-queries the database only when totalSize is 0 or not above endPosition: a total of 100
     * with endPosition 119 triggers a query.
     */
    public int queryTotalCount() {
        LogUtil.debug(LOG_TAG, "_load totalSize2:"
                + totalSize
                + " endPosition:"
                + endPosition);
        if (totalSize == 0 || totalSize <= endPosition) {
            totalSize = DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getConversationCount(threadId);
            return totalSize;
        }

        return totalSize;
    }

    public int getTotalCount() {

        LogUtil.debug(LOG_TAG, "_load totalSize1:"
                + totalSize + " endPosition:" + endPosition);
        if (totalSize == 0 || totalSize <=endPosition) {
            LogUtil.debug(LOG_TAG, "_load getTotalSize totalSize1:"
                    + totalSize + " endPosition:" + endPosition);
            totalSize = DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getConversationCount(threadId);
            return totalSize;
        }
        return totalSize;
    }



    /**
     * Calls arriving within 500 ms of the last accepted one are dropped, not deferred. Accepted
     * calls run 500 ms later on the executor, where the cache is cleared after the window reload
     * so rows are rebuilt from the new cursor; a hard refresh reports a full count change,
     * otherwise a range change from 0.
     */
    public void refreshCurrentData(boolean hardRefresh) {
        LogUtil.debug(LOG_TAG, "refreshCurrentDatas1 hardRefresh:" + hardRefresh);
        if (SystemClock.elapsedRealtime() - lastRefreshTime < 500) {
            return;
        }
        lastRefreshTime = SystemClock.elapsedRealtime();
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(LOG_TAG, "refreshCurrentDatas hardRefresh:" + hardRefresh);
                postTask(()->{
                    reloadWindow();
                    messageCache.clear();
                    if (hardRefresh) {
                        viewCallback.onTotalCountChanged(totalSize, true);
                    } else {
                        viewCallback.onItemRangeChanged(0, totalSize);
                    }
                });
            }
        }, 500);
    }


    /**
     * After shutdownNow, postTask drops all later tasks, so the instance no longer runs executor
     * work. messageCache and pendingSelections are not cleared here, and threadId becomes -1.
     */
    public void release() {
        ready = true;
        if(subscription!=null){
            subscription.dispose();
        }

        if(cursor!=null) {
            cursor.close();
        }

        if(primaryScheduler!=null) {
            primaryScheduler.release();
        }

        if(secondaryScheduler!=null) {
            secondaryScheduler.release();
        }
        executor.shutdownNow();
        if(reloadRunnable!=null){
            reloadHandler.removeCallbacks(reloadRunnable);
        }
        totalSize = 0;
        offset = 0;
        startPosition = 0;
        endPosition = 0;
        threadId = -1;

        messageIndex.clear();
        selectedMessages.clear();
        mediaMessages.clear();
        expiringMessages.clear();

        messageList.clear();

        pendingRemoveKeys.clear();
        pendingInsertKeys.clear();
        pendingDeleteKeys.clear();
        unresolvedKeys.clear();

        LogUtil.debug(LOG_TAG, "clear threadId:" + threadId);
    }

    /**
     * Clears the flag and removes the record from all three selection sets.
     */
    public void removeFromSelection(MessageRecord record) {
        record.setSelected(false);
        selectedMessages.remove(record);
        mediaMessages.remove(record);
        expiringMessages.remove(record);
    }

    /**
     * A record counts as expiring when its deck is expirable and the first slide's attachment has
     * a positive expiry timestamp that the server time has reached; it counts as media when it has
     * audio, video, an image or a document.
     */
    public void registerMessage(MessageRecord record) {
        record.setSelected(true);

        MediaMmsMessageRecord message = null;
        if (record instanceof MediaMmsMessageRecord) {
            message = (MediaMmsMessageRecord) record;
            SlideDeck slideDeck = message.getSlideDeck();
            if (slideDeck != null && slideDeck.isExpirable()) {
                if (!slideDeck.getSlides().isEmpty() && slideDeck.getSlides().get(0).asAttachment().getExpirTimestamp() > 0 &&
                        Constant.getServerTime(System.currentTimeMillis()) >=
                                slideDeck.getSlides().get(0).asAttachment().getExpirTimestamp()) {

                    expiringMessages.add(record);
                }
            }
        }

        if (record.hasAudio() || record.hasVideo() || record.hasImage() || record.hasDocument()) {
            mediaMessages.add(record);
        }

        selectedMessages.add(record);
    }

    public Set<MessageRecord> getSelectedMessages() {
        return selectedMessages;
    }

    /**
     * Counts whole selections plus partial entries, so a selected record that also has pending
     * entries is counted more than once.
     */
    public int getSelectionCount() {
        return selectedMessages.size() + pendingSelections.size();
    }

    public int getExpiringCount() {
        return expiringMessages.size();
    }

    public int getMediaCount() {
        return mediaMessages.size();
    }

    /**
     * The flatMap merges every task Observable, and tasks without their own scheduler run on the
     * single scheduler. An error resubscribes and replaces subscription; onNext ignores task
     * results, since tasks report to the view themselves.
     */
    public void subscribeNotifications() {
        ConversationEventSource.getInstance()
                .observe(threadId)
                .subscribeOn(Schedulers.single())
                .flatMap((event)->{
                    return onNotifyEvent(event);
                })
                .subscribe(new Observer<Object>() {

                          @Override
                          public void onSubscribe(Disposable d) {
                              ready=false;
                              subscription = d;
                          }

                          @Override
                          public void onNext(Object object) {

                          }

                          @Override
                          public void onError(Throwable e) {
                              //重新接收消息
                              subscribeNotifications();
                              e.printStackTrace();
                          }

                          @Override
                          public void onComplete() {

                          }
                      }
                );
    }

    public int getLoadedOffset() {
        return offset;
    }

    public int getStartPosition() {
        return startPosition;
    }

    /**
     * Database index of the window's first row: startPosition 0 with offset 5 gives 5.
     */
    public int getEndIndex() {
        return startPosition + offset;
    }

    /**
     * Produces "type;id", for example "new_mms;42"; processPending splits keys on ";" and relies
     * on this order.
     */
    public final String buildMessageKey(long id, String type) {
        return type + ";" + id;
    }

    /**
     * Lengths below 120 are raised to 120. The database query runs while cursorLock is held, so
     * getMessageAt waits for it. Each call replaces the pending 200 ms count check, so after a
     * burst only the last check asks the view to grow its count. A null cursor resets the window
     * to empty and reports a count of 0.
     */
    public final void loadWindow(int start, int length) {

        LogUtil.debug(LOG_TAG, "_load start:" + start + " limit:" + length);
        if(length < 120) {
            length = 120;
        }
        synchronized (cursorLock) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getConversation(threadId, start, length);

            if(notifyRunnable != null) {
                mainHandler.removeCallbacks(notifyRunnable);
            }
            mainHandler.postDelayed(notifyRunnable=new Runnable() {
                @Override
                public void run() {
                    int sum = getTotalCount();
                    if (sum > viewCallback.getAdapter().getCachedItemCount()) {
                        LogUtil.debug(LOG_TAG, "notifyDataHandler getTotalSize" +  viewCallback.getAdapter().getCachedItemCount());
                        viewCallback.onTotalCountChanged(sum, true);
                    }
                }
            }, 200);

            if (cursor == null) {
                cursor = new EmptyCursor();
                startPosition = 0;
                endPosition = 0;
                updateTotalCount(0);
                loading = false;
                viewCallback.onTotalCountChanged(0, true);
                return;
            }
            startPosition = start - offset;
            endPosition = startPosition + cursor.getCount() - 1;
            loading = false;
        }
    }

    /**
     * Runs restoreLastSeen on the io scheduler and delivers on the main thread.
     */
    public synchronized Flowable<Pair<Long, MessageRecord>> loadConversationAsync() {
        return Flowable.<Pair<Long, MessageRecord>>create((e)->{
            restoreLastSeen(e);
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public synchronized Flowable<Integer> findLastSeenAsync(String hashcode) {
        return Flowable.<Integer>create((e )->{
            emitLastSeenPosition(hashcode, e);
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each pass loads rows 0 to limit + start - 1 (at least 120) and compares string hash codes
     * from row start up to the window's end. It returns the matching row, or -1 when a row can't
     * be read, or 0 when the window reaches the conversation's end. Otherwise it recurses with
     * limit 60, so 120 unmatched rows out of 300 lead to a reload of rows 0..179 and a scan from
     * 120.
     */
    public final int findLastSeenPosition(String hashcode, int start, int limit) {
        loading = true;
        loadWindow(0, limit + start);
        int end;
        while (true) {
            end = endPosition;
            if (start > end - startPosition) {
                break;
            }
            MessageRecord record = getMessageAt(start);
            if (record == null) {
                return -1;
            }
            LogUtil.trace("testlastseen", "get lastseen position->" + endPosition + " -cur= " + record.hashCode() + " -key=" + hashcode + " - " + start);
            if (TextUtils.equals(hashcode, "" + record.hashCode())) {
                return start;
            }
            start++;
        }
        // the loaded window already reaches the end of the conversation
        if (end + offset + 1 == totalSize) {
            return 0;
        }
        return findLastSeenPosition(hashcode, start, 60);
    }

    /**
     * loading is set before anything subscribes, so loadRangeAsync returns false until
     * initConversation's loadWindow clears it.
     */
    public synchronized Flowable<Pair<Long, Boolean>> loadAroundPosition(int limit) {

        loading = true;
        return Flowable.<Pair<Long, Boolean>>create((e )->{
            initConversation(limit, e);
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread());
    }



    /**
     * Returns Flowable.just(false) without loading when a load is in flight; a start beyond the
     * window completes with no item.
     */
    public synchronized Flowable<Boolean> loadRangeAsync(int start, int limit) {
        if (loading) {
            return Flowable.just(false);
        }
        return Flowable.<Boolean>create((e )->{
            loadRange(start, limit, e);
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A positive offset answers without a query; otherwise the database count is compared with
     * totalSize.
     */
    public boolean hasUnloadedItems() {
        if (offset > 0) {
            return true;
        }
        int sum = DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getConversationCount(threadId);

        return sum > totalSize;
    }

    /**
     * True while busy or while any insert, delete or remove key waits.
     */
    public synchronized boolean hasPendingEvents() {
        return busy || !pendingInsertKeys.isEmpty() || !pendingDeleteKeys.isEmpty() || !pendingRemoveKeys.isEmpty();
    }

    public Flowable<Integer> loadMessageListAsync() {
        return Flowable.<Integer>create((e )->{
            loadMessageList(e);
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads straight from the database and bypasses the cache.
     */
    public MessageRecord getMessageById(long id) {
        return DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getMessage(threadId, id);
    }

    /**
     * Takes the instance monitor in addition to cursorLock inside getMessageAt.
     */
    public synchronized MessageRecord getMessageByIndex(int pos) {
        return getMessageAt(pos);
    }


    public boolean containsInList(MessageRecord record) {
        return messageList.contains(record);
    }


    /**
     * A ContactShareRecord counts as selected only when every one of its slides is selected and it
     * has at least one; other record types are left unchanged.
     */
    public void updateSelectionState(MessageRecord current) {
        if (current instanceof ContactShareRecord) {
            ContactShareRecord record = (ContactShareRecord) current;
            List<Slide> slides = record.getSlideDeck().getSlides();
            if (slides.size() > 0 && record.getSelectedItems().size() == slides.size()) {
                registerMessage(current);
            } else {
                removeFromSelection(current);
            }
        }
    }

    /**
     * An equal entry is removed first, so adding twice keeps one copy; the loop breaks right after
     * the removal and doesn't iterate further. The record's entries are then rebuilt from every
     * pending entry for it.
     */
    public void updatePendingSelection(boolean add, MessageRecord record, SelectionEntry entry) {
        for (SelectionEntry item : pendingSelections) {
            if (item.equals(entry)) {
                pendingSelections.remove(item);
                break;
            }
        }
        if (add) {
            pendingSelections.add(entry);
        }

        List<SelectionEntry> select = new ArrayList<SelectionEntry>();
        for (SelectionEntry item : pendingSelections) {
            if (item.getRecord().equals(record)) {
                select.add(item);
            }
        }
        record.setSelectionEntries(select);
    }

    /**
     * Only records in selectedMessages get their flag cleared before all four collections are
     * emptied.
     */
    public void clearSelections() {
        for (MessageRecord item : selectedMessages) {
            item.setSelected(false);
        }

        selectedMessages.clear();
        mediaMessages.clear();
        expiringMessages.clear();
        pendingSelections.clear();
    }

    /**
     * nextLoading keeps at most one next-load queued; loadNextIfAble clears it when it finishes.
     */
    public void requestNextLoad() {
        LogUtil.trace("testloadconversation", "loadNextIfAble =" + loading + " -=");
        SystemClock.elapsedRealtime();
        if(!nextLoading)
        {
            nextLoading=true;
            postTask(()->{
                loadNextIfAble();
            });
        }
    }

    /**
     * previousLoading keeps at most one previous-load queued; loadPreviousIfAble clears it when it
     * finishes.
     */
    public void requestPreviousLoad() {
        LogUtil.trace("testloadconversation", "loadPreviousIfAble =" + loading + " -="+previousLoading);
        if(!previousLoading)
        {
            previousLoading=true;
            postTask(()->{
                loadPreviousIfAble();
            });
        }
    }

    public Flowable<Integer> getRecordForAddressAsync(long timestamp, Address address) {
        return Flowable.<Integer>create((e )->{
            emitThreadRecord(timestamp, address, e);
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits -1 at once when no flagged messages are loaded; the first record is captured on the
     * calling thread before the position lookup by its date.
     */
    public Flowable<Integer> scrollToFirstAsync() {
        LogUtil.trace("testloadconversation", "scroll to at 1->" + messageList.size());
        if (messageList.isEmpty()) {
            return Flowable.just(-1);
        }
        MessageRecord firstRecord = messageList.get(0);
        return Flowable.<Integer>create((e )->{
            emitMessageKey(firstRecord, e);
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The database write runs on the executor and is dropped after release.
     */
    public void updateStatus(long id, boolean supportsDelivery) {
        postTask(() -> {
            updateMessageStatus(supportsDelivery, id);
        });
    }

    public Set<SelectionEntry> getPendingSelections() {
        return pendingSelections;
    }

    /**
     * doFinally runs when the stream ends or is cancelled, so the view count updates even when the
     * delete fails.
     */
    public Flowable<?> deleteMessageAsync(MessageRecord account) {

        return Flowable.<Integer>create((e )->{
                    deleteMessage(account, e);
                }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(()->{
                    notifyCountChanged();
                });
    }

    /**
     * Holds cursorLock so loadWindow can't swap the cursor mid-walk. It moves to the database
     * position of the message, then walks toward cursor row 0, so the message itself is skipped.
     * Incoming MMS audio with a playable voice attachment is stamped with its timestamp and sender
     * address. It returns null when the cursor is null or closed.
     */
    public List<Attachment2> collectVoiceItems(long threadId, long id) {
        synchronized (cursorLock) {
            List<Attachment2> ones = new ArrayList<Attachment2>();
            int position =  DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getMessagePosition(threadId, id);
            if(cursor==null||cursor.isClosed()){
                return null;
            }

            cursor.moveToPosition(position);
            while (cursor.moveToPrevious()) {
                MessageRecord record = getMessageFromCursor(cursor);
                if (record.isOutgoing() || !record.isMms() || !record.hasAudio()) {
                    continue;
                }

                Attachment2 attachment =  ((MediaMmsMessageRecord) record).getSlideDeck().getVoiceAttachment();

                if(attachment!=null && attachment.isPlayable()){
                    attachment.setTimestamp((record.getTimestamp()));
                    String to = record.getRecipient().getAddress().toString();
                    attachment.setAddress(to);
                    ones.add(attachment);
                }
            }
            return ones;
        }
    }

    /**
     * id and type are not used: loadNewMessages only posts the offset or scroll decision to the
     * application handler.
     */
    public final Observable<?> createSaveThreadTask(long id, String type) {
        return Observable.create((e)->{
            loadNewMessages(e);
        });
    }

    public final Observable<?> createDeleteTask(long id, String type) {
        return Observable.<Integer[]>create((e)->{
            deleteMessageTask(id, type, e);
        });
    }

    /**
     * The record is updated on the subscribing thread; the result code is handled on the main
     * thread.
     */
    public final Observable<?> createVoiceTask(long id, String type) {
        return Observable.<Integer[]>create((e)->{
            markVoiceRead(id, type, e);
        }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext((is)->{
                    handleMessageLoadResult(is);
                });
    }

    public final Observable<?> createResetTask() {
        return Observable.create((e)->{
            resetConversation(e);
        });
    }

    public final Observable<?> createExpireTask(long id, String type, long time) {
        return Observable.<Integer[]>create((e)->{
            setExpireTime(id, type, time,e);
        }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext((is)->{
                    handleRefreshResult(is);
                });
    }

    public final Observable<?> createExpireStartTask(long id, String token, String type, long time) {
        return Observable.<Integer[]>create((e)->{
            updateExpireStarted(id, token, type, time,e);
        }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext((is)->{
                    handleExpireResult(is);
                });
    }

    public final Observable<?> createLoadTask() {
        return Observable.create((e)->{
            clearAndReloadTask(e);
        });
    }

    /**
     * The cache is dropped after the reload so that rows are rebuilt from the new cursor; when a
     * load is already in flight, reloadWindow returns early but the cache is still cleared and the
     * range redrawn.
     */
    public final void clearAndReload(){
        reloadWindow();
        messageCache.clear();
        notifyRangeChanged();
        resetRefreshFlags();
    }

    public final Observable<?> createReloadTask(long id, String type) {
        return Observable.create((e)->{
            reloadMessageTask(id, type, e);
        });
    }

    /**
     * For a cached record, onItemRemoved is sent only when getMessageAt at its old position no
     * longer equals it after the reload; otherwise the whole set refreshes. For an uncached record with
     * offset above 0, the offset is folded back: rows 0..endPosition reload, totalSize grows by
     * the old offset minus one, and the view hears of the prepended rows.
     */
    /** The message was deleted: the same, with the key type taken from whether it is MMS. */
    public final void removeMessage(long msgId, boolean isMms) {
        removeMessage(msgId, isMms ? "new_mms" : "messages");
    }

    public final void removeMessage(long msgId, String type) {
        String key = buildMessageKey(msgId, type);
        MessageRecord record = messageCache.get(key);
        if (record != null) {
            updateTotalCount(totalSize - 1);
            reloadWindow();
            int position = record.position;
            // A removal animation is sent only when the old position now holds a different record;
            // otherwise, or when the position is unknown, the whole data set is redrawn.
            if (position > -1 && !record.equals(getMessageAt(position))) {
                viewCallback.onItemRemoved(record.position);
            } else {
                notifyDataSetChanged();
            }
        } else {
            LogUtil.trace("testdelete", "delete msg ->" + offset + " - ");
            int removedOffset = offset;
            if (removedOffset > 0) {
                setOffset(0);
                loading = true;
                // With offset 5, the offset becomes 0, rows 0..endPosition reload, the total grows
                // by 4 (five new rows minus the deleted one), and onPrepended(5) follows.
                loadWindow(0, endPosition + 1);
                updateTotalCount(totalSize + removedOffset - 1);
                viewCallback.onPrepended(removedOffset);
                notifyDataSetChanged();
            } else {
                updateTotalCount(totalSize - 1);
                reloadWindow();
                notifyDataSetChanged();
            }
        }
        // Whichever branch ran, the key leaves every cache and pending collection except
        // pendingDeleteKeys, and the thread row is updated in the database.
        messageCache.remove(key);
        messageIndex.remove(key);
        unresolvedKeys.remove(key);
        pendingRemoveKeys.remove(key);
        pendingInsertKeys.remove(key);
        DatabaseFactory.getThreadDatabase(viewCallback.getContext()).update(threadId);
    }

    /**
     * Runs refreshIfIdle on the executor; dropped after release.
     */
    public final void refreshAsync() {
        postTask(()->{
            refreshIfIdle();
        });
    }

    /**
     * Uses the same type strings that loadMessageRecord dispatches on.
     */
    public String buildKeyFor(MessageRecord record) {
        return buildMessageKey(record.getId(), record.isMms() ? "new_mms" : "messages");
    }

    /**
     * Re-reads the current range: offset 5 with window 0..119 calls loadWindow(5, 120). It returns
     * at once when a load is in flight, and exceptions are only printed.
     */
    public final void reloadWindow() {
        if (loading) {
            return;
        }
        loading = true;
        try {
            int position = offset + startPosition;
            int length = endPosition - startPosition + 1;
            loadWindow(position, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the synchronized map's monitor because iterating its values view isn't guarded by the
     * wrapper itself.
     */
    public final void resetRefreshFlags() {
        synchronized (messageCache) {
            for (MessageRecord record : messageCache.values()) {
                record.changed = false;
            }
        }
    }

    /**
     * Returns null for an unknown type or a missing message.
     */
    public final MessageRecord loadMessageRecord(long id, String type) {
        try {
            if ("new_mms".equals(type)) {
                return DatabaseFactory.getMmsDatabase(viewCallback.getContext()).getMediaMessage(id);
            } else if ("messages".equals(type)) {
                return DatabaseFactory.getSmsDatabase(viewCallback.getContext()).getSmsMessage(id);
            }
        } catch (NoSuchMessageException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 通过磁盘查询消息记录后更新到messageCache
    public final void reloadMessageRecord(long Rcvid, String type) {
        String key = buildMessageKey(Rcvid, type);
        MessageRecord record = messageCache.get(key);

        // An uncached record only triggers a range redraw; a cached one is replaced with a fresh
        // database copy at its old position, or purged from the caches when the message no longer
        // exists.
        if (record == null) {
            notifyRangeChanged();
        } else {
            int position = record.position;
            MessageRecord data = loadMessageRecord(Rcvid, type);
            if (data == null) {
                messageCache.remove(key);
                messageIndex.remove(key);
                unresolvedKeys.remove(key);
                notifyRangeChanged();
                resetRefreshFlags();
            } else {
                data.position = position;
                messageCache.put(key, data);
                if (position > -1) {
                    notifyPosition(position);
                } else {
                    notifyRangeChanged();
                }
            }
        }
        // Debounces the follow-up window reload: each call cancels the pending one, so a burst of
        // reloads ends in one reload 100 ms after the last.
        if(reloadRunnable!=null){
            reloadHandler.removeCallbacks(reloadRunnable);
            LogUtil.debug(LOG_TAG, "reloadHandler removeCallbacks");
        }
        reloadHandler.postDelayed(reloadRunnable=new Runnable() {
            @Override
            public void run() {
                reloadWindow();
            }
        },100);
    }

    /**
     * Accepts a value only when it is positive and greater than endPosition; otherwise the
     * database count is used. A value of 100 with endPosition 119 triggers a query.
     */
    public final void updateTotalCount(int totalCount) {
        LogUtil.debug(LOG_TAG, "_load totalSize3:"
                + totalCount + " endPosition:" + endPosition);
        if (totalCount == 0||totalCount <=endPosition) {
            totalSize = DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getConversationCount(threadId);
            return;
        }
        totalSize = totalCount;
    }

    /**
     * Falls back to building a record from the row without caching it.
     */
    public synchronized MessageRecord getMessageFromCursor(Cursor cursor) {
        Long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("transport_type"));
        String key = buildMessageKey(id, type);
        MessageRecord value = messageCache.get(key);
        if (value == null) {
            return createMessageRecord(cursor);
        } else {
            return value;
        }
    }

    /**
     *  Returns the record at the given cursor position, reading unresolved records again from the db
     *  and refreshing the selection state of newly created records.
     */
    public final MessageRecord getMessageAt(int pos) {

        synchronized (cursorLock) {
            boolean moved = cursor != null && !cursor.isClosed() && cursor.moveToPosition(pos);

            if (!moved) {
                return null;
            }

            boolean added = false;
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            String type = cursor.getString(cursor.getColumnIndexOrThrow("transport_type"));
            String key = buildMessageKey(id, type);
            MessageRecord value = messageCache.get(key);

            if (unresolvedKeys.contains(key)) {
                MessageRecord reload = loadMessageRecord(id, type);
                if (reload != null) {
                    unresolvedKeys.remove(key);
                    reload.changed = true;
                    value = reload;
                    added = true;
                }
            }

            if (value == null) {
                value = createMessageRecord(cursor);
                added = true;
            }
            if (added) {
                // Only rows inside the current window enter the LRU, so rows read during a search
                // outside it are not cached.
                if (pos >= startPosition && pos <= endPosition) {
                    messageCache.put(key, value);
                }

                if (selectedMessages.contains(value)) {
                    value.setSelected(true);
                } else {
                    value.setSelected(false);
                }

                // The remove comes before the add because a HashSet doesn't replace an equal
                // element, so this swaps in the fresh instance.
                if (value.isSelected()) {
                    selectedMessages.remove(value);
                    selectedMessages.add(value);

                    if (mediaMessages.contains(value)) {
                        mediaMessages.remove(value);
                        mediaMessages.add(value);
                    }

                    if (expiringMessages.contains(value)) {
                        expiringMessages.remove(value);
                        expiringMessages.add(value);
                    }
                }
            }

            // Pending entries are reattached on every call, including for cached records.
            List<SelectionEntry> select = new ArrayList<SelectionEntry>();
            for (SelectionEntry entry : pendingSelections) {
                if (entry.getRecord().equals(value)) {
                    select.add(entry);
                }
            }

            value.setSelectionEntries(select);

            return value;
        }
    }

    /**
     * Reads the cursor's current row without moving it.
     */
    public final MessageRecord createMessageRecord(Cursor cursor) {
        return DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).readerFor(cursor).getCurrent();
    }

    /**
     * Redraws from the adapter's header count over getTotalCount() rows, which may re-query the
     * database.
     */
    public final void notifyRangeChanged() {
        viewCallback.onItemRangeChanged(viewCallback.getAdapter().getHeaderCount(), getTotalCount());
    }

    public final void notifyPosition(int position) {
        viewCallback.onItemChanged(position);
    }

    public final void notifyDataSetChanged() {
        viewCallback.onDataSetChanged();
    }

    /**
     * Silently drops the task once the executor is shut down.
     */
    public final void postTask(Runnable task) {
        if (executor != null && !executor.isTerminated() && !executor.isShutdown()) {
            executor.execute(task);
        }
    }

    /**
     * false posts processPending as a FutureTask that resetConversation can cancel; true only
     * marks busy, so events queue until the next false.
     */
    public void setTaskHandling(boolean pending) {
        if(!pending){
            postTask(currentTask=new FutureTask<>(()->{
                runTaskHandling();
            },null));
        }else{
            busy = true;
        }
        LogUtil.debug(LOG_TAG, "setTaskHandling taskHandling:" + pending);
    }

    public final synchronized void processPending() {
        // busy stays true only when both insert and remove keys are waiting.
        busy = !(pendingInsertKeys.isEmpty() || pendingRemoveKeys.isEmpty());

        // Only the first insert key is used; the rest are discarded because loadNewMessages
        // ignores which message arrived.
        if (!pendingInsertKeys.isEmpty()) {
            String key = pendingInsertKeys.remove(0);
            pendingInsertKeys.clear();
            String[] data = key.split(";");

            Observable<?> task = createSaveThreadTask(Long.valueOf(data[1]), String.valueOf(data[0]));
            task.subscribe(new io.reactivex.observers.DisposableObserver<Object>() {

                @Override
                public void onNext(Object account) {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });

        } else if (!(pendingRemoveKeys.isEmpty())) {

            viewCallback.onBeforeUpdate();
            for (Iterator<String> iter = pendingRemoveKeys.iterator(); iter.hasNext(); ) {
                String key = iter.next();

                String[] data = key.split(";");
                // Rebuilding the key from its split parts keeps it in buildMessageKey form before
                // it is removed from every collection.
                key = buildMessageKey(Long.valueOf(data[1]), data[0]);

                messageCache.remove(key);
                messageIndex.remove(key);
                unresolvedKeys.remove(key);
                pendingInsertKeys.remove(key);
                iter.remove();

            }


            updateTotalCount(DatabaseFactory.getMmsSmsDatabase(viewCallback.getContext()).getConversationCount(threadId));
            reloadWindow();
            viewCallback.onDataSetChanged();
            DatabaseFactory.getThreadDatabase(viewCallback.getContext()).update(threadId);
        } else {
            viewCallback.onBeforeUpdate();
            boolean empty = pendingDeleteKeys.isEmpty();
            for (Iterator<String> iter = pendingDeleteKeys.iterator(); iter.hasNext(); ) {
                String key = iter.next();
                String[] data = key.split(";");
                // The type part equal to the text "null" means a full reload; the remaining delete
                // keys are cleared at once.
                if("null".equals(data[0])){
                    clearAndReload();
                    pendingDeleteKeys.clear();
                    break;
                }else {
                    reloadMessageRecord(Long.valueOf(data[1]), data[0]);
                    iter.remove();
                }
            }
            // When delete keys were handled, it stops here; when none were waiting, a throttled
            // soft refresh is requested instead.
            if (!empty) {
                return;
            }
            refreshCurrentData(false);
        }
    }

    /**
     * Implemented by the conversation view. Calls can arrive on executor, Rx or handler threads,
     * not only the main thread: onPrepended, for example, is called from the executor in
     * loadPreviousIfAble.
     */
    public interface ConversationViewCallback {

        void onItemRemoved(int position);

        ConversationAdapter getAdapter();

        void onBeforeUpdate();

        void onDataSetChanged();

        /**
         * Receives the number of rows added at the top, not a position.
         */
        void onPrepended(int position);

        void onMessageListCountChanged(int count);

        /**
         * Every call in this class passes true for fullRefresh.
         */
        void onTotalCountChanged(int totalSize, boolean fullRefresh);

        /**
         * The second argument is a row count: 0 with totalSize, or the header count with
         * getTotalCount().
         */
        void onItemRangeChanged(int startPosition, int totalSize);

        void onOffsetChanged(int offset);

        void onItemChanged(int position);

        void scrollToPosition(int position);

        void onReset();

        /**
         * Read inside the post from loadNewMessages to choose between scrolling to position 0 and
         * raising the offset.
         */
        boolean isAtLatest();

        Context getContext();
    }
}
