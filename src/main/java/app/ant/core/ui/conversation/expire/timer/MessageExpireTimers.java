package app.ant.core.ui.conversation.expire.timer;

import android.os.Handler;
import android.os.Looper;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.events.MessageExpireTimeProgressEvent;
import com.beltadex.ant.util.event.EventBusUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The disappearing messages shown on screen: once a second, while any has its timer running, the
 * bubbles are told to redraw their countdown, and a message whose time is up is deleted.
 */
public class MessageExpireTimers {

    private static final long TICK_MS = 1000;

    private static MessageExpireTimers instance;

    private final Handler                  handler  = new Handler(Looper.getMainLooper());
    private final Map<Long, MessageRecord> messages = new LinkedHashMap<>();
    private boolean                        ticking;

    public static synchronized MessageExpireTimers getInstance() {
        if (instance == null) instance = new MessageExpireTimers();
        return instance;
    }

    /** Watches the message if it has a running expiry timer. */
    public void add(MessageRecord message) {
        if (message == null || !message.hasExpireTimer() || message.getExpireStarted() <= 0) return;
        messages.put(message.getId(), message);
        if (!ticking) {
            ticking = true;
            handler.postDelayed(this::tick, TICK_MS);
        }
    }

    private void tick() {
        long now = System.currentTimeMillis();
        Iterator<MessageRecord> iterator = messages.values().iterator();
        while (iterator.hasNext()) {
            MessageRecord message = iterator.next();
            if (now >= message.getExpireStarted() + message.getExpiresIn()) {
                iterator.remove();
                DatabaseFactory.getMmsDatabase(ApplicationContext.getInstance()).delete(message.getId());
            }
        }
        EventBusUtils.post(new MessageExpireTimeProgressEvent());
        ticking = !messages.isEmpty();
        if (ticking) handler.postDelayed(this::tick, TICK_MS);
    }
}
