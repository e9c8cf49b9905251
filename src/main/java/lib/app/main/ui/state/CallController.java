package lib.app.main.ui.state;

public class CallController {
}
