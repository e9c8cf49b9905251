package base.messenger.app.util;

public class IntentUtil {
}
