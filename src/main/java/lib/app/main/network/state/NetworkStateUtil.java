package lib.app.main.network.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection now.
 */
public class NetworkStateUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The same as {@link #isNetworkAvailable(Context)}, for the app. */
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(com.beltadex.ant.ApplicationContext.getInstance());
    }
}
