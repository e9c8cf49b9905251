package lib.ant.core.util;

public class DeviceInfoUtil {
}
