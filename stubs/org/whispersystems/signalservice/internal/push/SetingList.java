package org.whispersystems.signalservice.internal.push;

public class SetingList {
}
