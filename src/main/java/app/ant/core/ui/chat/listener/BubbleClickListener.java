package app.ant.core.ui.chat.listener;

public class BubbleClickListener {
}
