package app.common.core.ui.check;

public class AccountCheckUtil {
}
