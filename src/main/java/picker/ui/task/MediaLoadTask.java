package picker.ui.task;

public class MediaLoadTask {
}
