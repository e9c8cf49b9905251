/*
 * Pairs a group id with its ResQrcodeUrl; both fields are final and set once by the constructor.
 */
package com.beltadex.ant.events;

import org.whispersystems.signalservice.internal.push.ResQrcodeUrl;

/**
 * The group's QR code was made anew.
 */
public class UpdateGroupQrCodeEvent {

    public final String       groupId;
    public final ResQrcodeUrl qrcode;

    public UpdateGroupQrCodeEvent(String groupId, ResQrcodeUrl qrcode) {
        this.groupId = groupId;
        this.qrcode  = qrcode;
    }
}
