package picker;

public class MediaSizeFilter {
}
