package base.app.core.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.beltadex.ant.util.PreferenceUtil;

/**
 * Which kind of server the app talks to: the default one, or an enterprise (self-hosted) server
 * whose data the user stored. Read by init and kept until the next init.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private Context context;
    private boolean enterprise;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    /** Reads the stored server data again. */
    public void init() {
        enterprise = !TextUtils.isEmpty(PreferenceUtil.getServerData(context));
    }

    /** Whether the config was set up (init ran), so it can be loaded. */
    public boolean isEnabled() {
        return context != null;
    }

    /** Reads the stored server data again and records that the config is loaded. */
    public void load() {
        init();
        PreferenceUtil.setConfigLoaded(context, true);
    }

    public boolean isEnterprise() {
        return enterprise;
    }

    /**
     * Whether this device has a push service the app can register with (Huawei's or Xiaomi's,
     * by manufacturer). Without one the app keeps its own connection to the server instead.
     */
    public boolean isPushSupported() {
        String manufacturer = Build.MANUFACTURER;
        return "huawei".equalsIgnoreCase(manufacturer)
                || "honor".equalsIgnoreCase(manufacturer)
                || "xiaomi".equalsIgnoreCase(manufacturer);
    }

    /** Forgets that the config was loaded for the account; it is loaded again when needed. */
    public void reset() {
        if (context != null) {
            PreferenceUtil.setConfigLoaded(context, false);
        }
    }
}
