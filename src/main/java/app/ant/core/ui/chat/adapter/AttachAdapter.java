package app.ant.core.ui.chat.adapter;

public class AttachAdapter {
}
