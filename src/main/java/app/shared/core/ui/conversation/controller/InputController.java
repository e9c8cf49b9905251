package app.shared.core.ui.conversation.controller;

public class InputController {
}
