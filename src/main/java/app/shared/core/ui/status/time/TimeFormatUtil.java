package app.shared.core.ui.status.time;

public class TimeFormatUtil {
}
