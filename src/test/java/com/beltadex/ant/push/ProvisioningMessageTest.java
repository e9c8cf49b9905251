/*
 * Round-trips a hand-built protobuf encoding of ProvisioningUuid. The test parses it, checks the
 * uuid field, serializes it back to the same bytes, and checks that empty input parses to a
 * message without the field.
 */
package com.beltadex.ant.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.briretia.signalservice.internal.push.ProvisioningUuid;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * The provisioning message (a new device's uuid, protobuf-lite) reads from and writes to its
 * wire form.
 */
public class ProvisioningMessageTest {

    @Test
    public void provisioningUuidReadsAndWritesItsWireForm() throws Exception {
        byte[] uuid = "3f2a9c".getBytes(StandardCharsets.UTF_8);
        byte[] wire = new byte[2 + uuid.length];
        wire[0] = 0x0a;                    // field 1, length-delimited
        // One length byte suffices because the six-byte uuid stays under 128, the limit of a
        // single-byte varint.
        wire[1] = (byte) uuid.length;
        System.arraycopy(uuid, 0, wire, 2, uuid.length);

        ProvisioningUuid message = ProvisioningUuid.parseFrom(wire);
        assertTrue(message.hasUuid());
        assertEquals("3f2a9c", message.getUuid());
        assertArrayEquals(wire, message.toByteArray());
        assertFalse(ProvisioningUuid.parseFrom(new byte[0]).hasUuid());
    }
}
