package app.picker.config;

public class ContactPickerListener {
}
