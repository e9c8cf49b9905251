package com.beltadex.ant.push;

import static com.beltadex.ant.home.HomeFlows.logInToHome;
import static com.beltadex.ant.login.LoginFlows.app;
import static com.beltadex.ant.login.LoginFlows.await;

import android.database.Cursor;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.MmsSmsDatabase;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.home.HomeFlows.User;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.service.MessageRetrievalService;
import com.beltadex.ant.ui.home.AntHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The account at home with its connection open, and what its database then holds: the messages
 * of a conversation, as the push handling stored them.
 */
public final class PushFlows {

    private PushFlows() {
    }

    /** From the app's start, logged in at home, with the connection to the server open. */
    public static AntHomeActivity atHome(User user) {
        AntHomeActivity home = logInToHome(user);
        await("the connection open", () -> MessageRetrievalService.getPipe() != null);
        return home;
    }

    /** The bodies of the messages stored in the conversation with the address, latest first. */
    public static List<String> bodies(String address) {
        List<String> bodies = new ArrayList<>();
        long threadId = DatabaseFactory.getThreadDatabase(app())
                .getThreadIdIfExistsFor(Recipient.from(app(), Address.fromSerialized(address), false));
        if (threadId == -1) return bodies;
        MmsSmsDatabase database = DatabaseFactory.getMmsSmsDatabase(app());
        try (Cursor cursor = database.getConversation(threadId, 0, 100)) {
            MmsSmsDatabase.Reader reader = database.readerFor(cursor);
            MessageRecord record;
            while ((record = reader.getNext()) != null) bodies.add(record.getBody());
        }
        return bodies;
    }

    /** Waits until the conversation with the address holds a message whose body contains text. */
    public static void awaitMessage(String address, String text) {
        await("a message \"" + text + "\" with " + address, () -> {
            for (String body : bodies(address)) {
                if (body != null && body.contains(text)) return true;
            }
            return false;
        });
    }

    /**
     * The host brings the app's process to the front (the user opened it), as Android's process
     * lifecycle does when the app's first screen starts.
     */
    public static void toForeground() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    /** The host moves the app behind another one (the user pressed Home): the process is no longer started. */
    public static void toBackground() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }
}
