package app.shared.core.database;

/** Tells whoever waits for an edit of a message that the edit went through. */
public class EditNotifier {

    /** Who waits for the edit. */
    public interface Listener {
        void onEdited();
    }

    public static void notifyEdited(Listener listener) {
        if (listener != null) listener.onEdited();
    }
}
