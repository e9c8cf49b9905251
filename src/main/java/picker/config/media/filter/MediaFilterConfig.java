package picker.config.media.filter;

public class MediaFilterConfig {
}
