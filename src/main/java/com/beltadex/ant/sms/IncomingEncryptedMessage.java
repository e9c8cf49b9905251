package com.beltadex.ant.sms;

public class IncomingEncryptedMessage {
}
