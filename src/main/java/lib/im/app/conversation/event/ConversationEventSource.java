package lib.im.app.conversation.event;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Where the message tables announce changes to an open conversation: a message was added,
 * changed, removed, its expiry started, and so on. An open conversation observes its thread.
 */
public class ConversationEventSource {

    public static final int ACTION_NEW = 1;
    public static final int ACTION_UPDATE = 2;
    public static final int ACTION_REMOVE = 3;
    public static final int ACTION_SYNC = 5;
    public static final int ACTION_DELETE = 8;

    private static final ConversationEventSource INSTANCE = new ConversationEventSource();

    private final Subject<ConversationEvent> events = PublishSubject.<ConversationEvent>create().toSerialized();

    public static ConversationEventSource getInstance() {
        return INSTANCE;
    }

    /**
     * The events of one thread, from now on, heard on a thread of their own: a table that announces
     * a change (a send job marking its message sent, say) does not run the conversation's reaction.
     */
    public Observable<ConversationEvent> observe(long threadId) {
        return events.filter(event -> event.threadId == threadId).observeOn(Schedulers.single());
    }

    public void post(ConversationEvent event) {
        events.onNext(event);
    }

    /**
     * One change: what happened (an ACTION_ number), to which message of which table ("messages"
     * for text messages, "new_mms" for media ones), and for expiry events when and which
     * attachment (by its server location).
     */
    public static class ConversationEvent {
        public final long threadId;
        public final int action;
        public final long messageId;
        public final String type;
        public final long time;
        public final String location;

        public ConversationEvent(long threadId, int action, long messageId, String type, long time, String location) {
            this.threadId = threadId;
            this.action = action;
            this.messageId = messageId;
            this.type = type;
            this.time = time;
            this.location = location;
        }
    }

    /** An attachment (location: its id) of the message changed, e.g. its burn timer started at time. */
    public void post(long threadId, long messageId, String location, String type, long time) {
        post(new ConversationEvent(threadId, ACTION_UPDATE, messageId, type, time, location));
    }
}
