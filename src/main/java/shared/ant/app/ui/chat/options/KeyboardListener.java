package shared.ant.app.ui.chat.options;

/**
 * Told when the conversation's keyboard (or the input that stands for it) opens or closes.
 */
public interface KeyboardListener {

    void onKeyboardToggle(boolean visible);
}
