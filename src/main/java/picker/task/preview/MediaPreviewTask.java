package picker.task.preview;

public class MediaPreviewTask {
}
