package lib.app.main.ui.click;

public class PopupClickListener {
}
