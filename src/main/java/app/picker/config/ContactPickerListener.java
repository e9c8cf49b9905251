package app.picker.config;

import com.beltadex.ant.recipients.Recipient;

/**
 * Told what happens in a ContactPicker: a friend picked or unpicked, and the picker closed (onClear).
 */
public interface ContactPickerListener {

    void onSelected(Recipient recipient);

    void onUnselected(Recipient recipient);

    void onClear();
}
