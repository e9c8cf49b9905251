package shared.app.core.media;

public class ContentStreams {
}
