package core.mms;

public class VideoLoadRequest {
}
