package base.app.core.util;

/**
 * Process-wide values that must outlive the screen that sets them.
 */
public class MigrationStore {

    /** When the last optional update prompt was shown (System.currentTimeMillis()), 0 if never. */
    public static long lastUpdateCheckTime;
}
