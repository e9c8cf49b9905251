package picker;

public class PickerSession {
}
