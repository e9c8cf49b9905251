package ant.app.core.ui.chat.controller;

public class RecordController {
}
