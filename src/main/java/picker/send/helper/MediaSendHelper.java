package picker.send.helper;

public class MediaSendHelper {
}
