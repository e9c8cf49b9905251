package picker.config.media.filter;

/**
 * Which media the picker offers; the default set is the picker's own.
 */
public class MediaFilterConfig {

    private static final MediaFilterConfig DEFAULT = new MediaFilterConfig();

    public static MediaFilterConfig getDefault() {
        return DEFAULT;
    }
}
