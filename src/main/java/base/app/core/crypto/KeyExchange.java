package base.app.core.crypto;

import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;

/**
 * One Curve25519 key agreement with the server: a fresh key pair whose public half goes to the
 * server, and the secret it gives with the server's public key.
 */
public class KeyExchange {

    private final ECKeyPair keyPair;

    KeyExchange(ECKeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public byte[] getPublicKeyBytes() {
        return keyPair.getPublicKey().serialize();
    }

    /** The shared secret with the holder of the given (serialized) public key. */
    public byte[] computeSharedSecret(byte[] peerPublicKey) throws InvalidKeyException {
        return Curve.calculateAgreement(Curve.decodePoint(peerPublicKey, 0), keyPair.getPrivateKey());
    }

    /** Signs with this exchange's private key. */
    byte[] sign(byte[] message) throws InvalidKeyException {
        return Curve.calculateSignature(keyPair.getPrivateKey(), message);
    }
}
