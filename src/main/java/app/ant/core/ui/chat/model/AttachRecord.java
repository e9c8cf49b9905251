package app.ant.core.ui.chat.model;

public class AttachRecord {
}
