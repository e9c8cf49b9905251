package com.beltadex.ant.service;

import org.whispersystems.signalservice.api.SignalServiceMessagePipe;

/**
 * Keeps the signed-in device's connection to the messaging server, over which messages arrive.
 */
public class MessageRetrievalService {

    /** The open connection; null while the device is not connected. */
    private static volatile SignalServiceMessagePipe pipe;

    public static SignalServiceMessagePipe getPipe() {
        return pipe;
    }
}
