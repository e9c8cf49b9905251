package lib.im.app.util;

public class ExpireTimeFormatter {
}
