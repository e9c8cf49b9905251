// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.messages.multidevice;

import org.whispersystems.signalservice.internal.push.SignalServiceProtos;

/**
 * A change of the cloud disk, to pass to the account's other devices.
 */
public class CloudKeyChangeMessage {

    private final SignalServiceProtos.SyncMessage.CloudKeyChange cloudKeyChange;

    public CloudKeyChangeMessage(SignalServiceProtos.SyncMessage.CloudKeyChange cloudKeyChange) {
        this.cloudKeyChange = cloudKeyChange;
    }

    public SignalServiceProtos.SyncMessage.CloudKeyChange getCloudKeyChange() {
        return cloudKeyChange;
    }
}
