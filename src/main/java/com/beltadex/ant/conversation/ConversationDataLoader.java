package com.beltadex.ant.conversation;

import android.content.Context;

import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * The conversations of the chat list: read from the thread table off the main thread, kept in
 * list order (pinned first, then the latest), and read again whenever the thread table changes
 * (unless the list is paused, when it is read once it resumes). The listener hears what changed.
 */
public class ConversationDataLoader {

    private final Context context;
    private final ConversationDataListener listener;
    private final PublishSubject<List<ChatMessage>> loads = PublishSubject.create();
    private final Runnable threadListener = this::onThreadsChanged;
    private final AtomicInteger reloadGeneration = new AtomicInteger();

    private volatile List<ChatMessage> conversations = Collections.emptyList();
    private volatile boolean paused;
    private volatile boolean changedWhilePaused;
    private volatile boolean released;

    public ConversationDataLoader(Context context, ConversationDataListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        DatabaseFactory.getThreadDatabase(this.context).addConversationListListener(threadListener);
    }

    /** The conversations as last read, in list order (the main thread's copy). */
    public List<ChatMessage> getConversations() {
        return conversations;
    }

    /** Reads every conversation again; the listener hears onRefreshed. */
    public void reload() {
        int generation = reloadGeneration.incrementAndGet();
        Observable.fromCallable(this::load)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (generation == reloadGeneration.get()) apply(list);
                }, Throwable::printStackTrace);
    }

    /**
     * Hands each newly read list to the observer, until the loader is released; then
     * onTerminated runs.
     */
    public void observe(Observer<? super List<ChatMessage>> observer, Action onTerminated) {
        loads.doFinally(onTerminated).subscribe(observer);
    }

    /** Redraws the conversations marked as needing it (e.g. after a language change). */
    public void update() {
        Observable.fromCallable(() -> DatabaseFactory.getThreadDatabase(context).takeThreadsNeedingUpdate())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ids -> {
                    for (long threadId : ids) {
                        refreshThread(threadId);
                    }
                }, Throwable::printStackTrace);
    }

    /** Reads one conversation again: its row changes in place, or moves (the list is read again). */
    public void refreshThread(long threadId) {
        Observable.fromCallable(() -> {
                    ChatMessage thread = DatabaseFactory.getThreadDatabase(context).getThreadRecord(threadId);
                    return thread == null ? Collections.<ChatMessage>emptyList() : Collections.singletonList(thread);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    int position = indexOf(threadId);
                    if (found.isEmpty()) {
                        if (position >= 0) {
                            List<ChatMessage> list = new ArrayList<>(conversations);
                            list.remove(position);
                            conversations = list;
                            listener.onItemRemoved(position);
                            listener.onDataSetsChanged();
                        }
                        return;
                    }
                    ChatMessage thread = found.get(0);
                    if (position >= 0 && keepsPlace(position, thread)) {
                        List<ChatMessage> list = new ArrayList<>(conversations);
                        list.set(position, thread);
                        conversations = list;
                        listener.onItemChanged(position);
                    } else {
                        reload();
                    }
                }, Throwable::printStackTrace);
    }

    /** While paused, changes of the thread table are only noted; resuming reads the list once. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused && changedWhilePaused) {
            changedWhilePaused = false;
            reload();
        }
    }

    /** Stops listening to the thread table and ends the observers. */
    public void release() {
        released = true;
        DatabaseFactory.getThreadDatabase(context).removeConversationListListener(threadListener);
        loads.onComplete();
    }

    private void onThreadsChanged() {
        if (released) return;
        if (paused) {
            changedWhilePaused = true;
        } else {
            reload();
        }
    }

    private List<ChatMessage> load() {
        return DatabaseFactory.getThreadDatabase(context).getConversationList();
    }

    private void apply(List<ChatMessage> list) {
        if (released) return;
        conversations = list;
        listener.onRefreshed();
        listener.onDataSetsChanged();
        loads.onNext(list);
    }

    private int indexOf(long threadId) {
        List<ChatMessage> list = conversations;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getThreadId() == threadId) return i;
        }
        return -1;
    }

    /** Whether the changed conversation still sorts between its neighbours. */
    private boolean keepsPlace(int position, ChatMessage thread) {
        List<ChatMessage> list = conversations;
        return (position == 0 || !sortsBefore(thread, list.get(position - 1)))
                && (position == list.size() - 1 || !sortsBefore(list.get(position + 1), thread));
    }

    private static boolean sortsBefore(ChatMessage a, ChatMessage b) {
        if (a.isPinned() != b.isPinned()) return a.isPinned();
        return a.getDate() > b.getDate();
    }

    /** Hears how the list changed, to update its adapter. */
    public interface ConversationDataListener {
        void onItemInserted(int position);

        void onDataSetsChanged();

        void onRefreshed();

        int getItemCount();

        long getPendingThreadId();

        void onDataChanged();

        void onItemRangeChanged(int position, int itemCount);

        void onItemRemoved(int position);

        void onItemChanged(int position);
    }
}
