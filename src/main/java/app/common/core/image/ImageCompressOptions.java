package app.common.core.image;

public class ImageCompressOptions {
}
