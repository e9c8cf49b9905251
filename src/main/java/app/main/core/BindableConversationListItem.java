package app.main.core;

import androidx.annotation.NonNull;

import com.beltadex.ant.database.model.ChatMessage;

import java.util.Locale;
import java.util.Set;

import app.shared.core.image.RequestManager;

/**
 * A row of the chat list: shows one conversation (its last message) and whether it is selected.
 */
public interface BindableConversationListItem extends Unbindable {
    void bind(@NonNull ChatMessage thread, @NonNull RequestManager glideRequests, @NonNull Locale locale,
              @NonNull Set<Long> selectedThreads, boolean batchMode);
}
