package picker.config;

public class MediaPickerBuilder {
}
