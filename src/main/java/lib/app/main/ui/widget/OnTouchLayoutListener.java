package lib.app.main.ui.widget;

public class OnTouchLayoutListener {
}
