// Stand-in for the messaging server's client library (signal-service-java): where the server is.
package org.whispersystems.signalservice.internal.configuration;

/**
 * The address of the messaging server the client talks to, taken from the app's settings.
 */
public class SignalServiceConfiguration {

    private final String serviceUrl;

    public SignalServiceConfiguration(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }
}
