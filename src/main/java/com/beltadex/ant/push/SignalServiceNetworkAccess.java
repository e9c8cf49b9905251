package com.beltadex.ant.push;

import android.content.Context;

import com.beltadex.ant.ApplicationContext;

import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration;

/**
 * Where the messaging server is: the API domain of the app's server settings.
 */
public class SignalServiceNetworkAccess {

    public SignalServiceNetworkAccess(Context context) {
    }

    /** The server configuration as the settings name it now; the address is empty until a domain is known. */
    public SignalServiceConfiguration getConfiguration(Context context) {
        return new SignalServiceConfiguration(ApplicationContext.from(context).getApiDomainUrl());
    }

    /** True when the server is reached over TLS, which wants an up-to-date security provider. */
    public boolean requiresSecurityProvider(Context context) {
        String url = getConfiguration(context).getServiceUrl();
        return url != null && url.startsWith("https://");
    }
}
