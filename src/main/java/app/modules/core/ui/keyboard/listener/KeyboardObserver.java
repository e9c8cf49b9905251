package app.modules.core.ui.keyboard.listener;

public class KeyboardObserver {
}
