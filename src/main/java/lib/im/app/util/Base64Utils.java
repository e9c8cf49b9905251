package lib.im.app.util;

public class Base64Utils {
}
