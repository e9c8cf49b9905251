package com.beltadex.ant.sealing.sealing;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.beans.DomainBean;
import com.beltadex.ant.events.GetDomainEvent;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.event.EventBusUtils;

import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Looks up the server's domains (API, file, emoji) in the domain list and makes them the app's,
 * then posts a {@link GetDomainEvent} telling whether it found them. Started when a screen needs
 * the domains, and every five minutes while the app is in front, so that a changed list is taken
 * up.
 */
public class GetDomainService extends IntentService {

    private static final String TAG = GetDomainService.class.getSimpleName();

    /** The domain list the build ships: a {@link DomainBean} as JSON. */
    private static final String DOMAINS_ASSET = "domains.json";

    public GetDomainService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        EventBusUtils.post(new GetDomainEvent(loadDomains(this)));
    }

    /**
     * Makes the first API, file and emoji domain of the list the app's (in memory and stored).
     * When the API or file domain changed, the app is told with ACTION_EXTRA_NOTIFY_INIT_DOMAIN,
     * so that it rebuilds its server clients.
     *
     * @return false when the list can't be read or names no API or no file domain
     */
    static boolean loadDomains(Context context) {
        DomainBean domains;
        try (InputStream in = context.getAssets().open(DOMAINS_ASSET)) {
            domains = JsonUtil.fromJson(readText(in), DomainBean.class);
        } catch (IOException e) {
            LogUtil.warn(TAG, e);
            return false;
        }
        String apiDomain   = domains == null ? null : first(domains.getApiDomains());
        String fileDomain  = domains == null ? null : first(domains.getFileDomains());
        String emojiDomain = domains == null ? null : first(domains.getEmojiDomains());
        if (TextUtils.isEmpty(apiDomain) || TextUtils.isEmpty(fileDomain)) {
            LogUtil.warn(TAG, "The domain list names no API or no file domain");
            return false;
        }

        ApplicationContext application = ApplicationContext.from(context);
        boolean changed = !apiDomain.equals(application.getApiDomainUrl()) || !fileDomain.equals(application.getFileDomainUrl());

        PreferenceUtil.setApiDomain(context, apiDomain);
        PreferenceUtil.setFileDomain(context, fileDomain);
        application.setApiDomainUrl(apiDomain);
        application.setFileDomainUrl(fileDomain);
        if (!TextUtils.isEmpty(emojiDomain)) {
            PreferenceUtil.setEmojiDomain(context, emojiDomain);
            application.setEmojiUrl(emojiDomain);
        }
        if (changed) {
            LogUtil.info(TAG, "Domains now " + apiDomain + " and " + fileDomain);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_EXTRA_NOTIFY_INIT_DOMAIN"));
        }
        return true;
    }

    private static String first(List<String> domains) {
        return domains == null || domains.isEmpty() ? null : domains.get(0);
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out    = new ByteArrayOutputStream();
        byte[]                buffer = new byte[4096];
        int                   read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }
}
