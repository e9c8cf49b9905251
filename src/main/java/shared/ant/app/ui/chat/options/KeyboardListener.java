package shared.ant.app.ui.chat.options;

public class KeyboardListener {
}
