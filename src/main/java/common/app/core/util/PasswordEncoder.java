package common.app.core.util;

public class PasswordEncoder {
}
