package app.core.main.ui.lock;

public class ActivityTimeTracker {
}
