package app.base.core.media.keys;

public class MediaKeys {
}
