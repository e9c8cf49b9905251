package base.app.core.util;

/**
 * Process-wide values that must outlive the screen that sets them.
 */
public class MigrationStore {

    /** When the last optional update prompt was shown (System.currentTimeMillis()), 0 if never. */
    public static long lastUpdateCheckTime;

    /** The conversations picked to move to another device; null moves all of them. */
    public static java.util.List<com.beltadex.ant.database.model.ChatMessage> pendingMessages;
}
