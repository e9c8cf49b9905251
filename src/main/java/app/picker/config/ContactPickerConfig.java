package app.picker.config;

public class ContactPickerConfig {
}
