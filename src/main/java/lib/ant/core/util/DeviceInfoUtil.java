package lib.ant.core.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Describes this device to the server, which lists it among the account's devices.
 */
public class DeviceInfoUtil {

    /**
     * The name the user gave the device in the system settings, else its maker and model
     * (e.g. "Google Pixel 7").
     */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return (capitalize(manufacturer) + " " + model).trim();
    }

    private static String capitalize(String text) {
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
