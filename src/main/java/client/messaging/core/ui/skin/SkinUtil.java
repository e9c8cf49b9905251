package client.messaging.core.ui.skin;

/**
 * Maps a resource key to the key of the current skin. The app ships one skin, whose keys are the
 * plain keys, so a key resolves to itself.
 */
public class SkinUtil {

    public static String resolveKey(String key) {
        return key;
    }
}
