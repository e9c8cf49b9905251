package app.picker.config;

/**
 * How a ContactPicker looks and whom it tells: the number of columns of its result grid and its listener.
 */
public class ContactPickerConfig {

    private int columnCount = 1;
    private ContactPickerListener listener;

    public ContactPickerConfig setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
        return this;
    }

    public ContactPickerConfig setListener(ContactPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public ContactPickerListener getListener() {
        return listener;
    }
}
