package app.ant.core.ui.listener;

public class SafeClickListener {
}
