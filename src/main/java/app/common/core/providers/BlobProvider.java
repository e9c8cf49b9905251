package app.common.core.providers;

public class BlobProvider {
}
