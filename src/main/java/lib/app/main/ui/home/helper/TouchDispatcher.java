package lib.app.main.ui.home.helper;

public class TouchDispatcher {
}
