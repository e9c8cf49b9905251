package base.app.core.keyboard;

public class KeyboardLayoutListener {
}
