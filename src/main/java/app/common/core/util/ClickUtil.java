package app.common.core.util;

import com.beltadex.ant.util.DensityUtil2;

/**
 * Drops a tap that follows the last accepted one too quickly.
 */
public class ClickUtil {

    public static boolean isFastClick() {
        return DensityUtil2.isFastDoubleClick();
    }
}
