package app.base.core.util;

public class IdentityUtils {
}
