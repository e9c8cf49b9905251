package app.shared.core.ui.chat.controllers;

public class UiController {
}
