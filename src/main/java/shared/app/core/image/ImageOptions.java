package shared.app.core.image;

public class ImageOptions {
}
