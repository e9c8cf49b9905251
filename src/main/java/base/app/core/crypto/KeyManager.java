package base.app.core.crypto;

import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;

import java.util.Arrays;

/**
 * The keys of the transport session with the server: makes the key pair of each exchange, signs
 * its public half for the server, and keeps the secret the exchange ends with.
 */
public class KeyManager {

    private static final KeyManager INSTANCE = new KeyManager();

    /** The latest exchange; only its key is signed. */
    private KeyExchange exchange;
    /** The shared secret of the last finished exchange. */
    private byte[]      sessionKey;

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    /** Starts a new exchange with a fresh key pair; it replaces any earlier one. */
    public synchronized KeyExchange createExchange() {
        exchange = new KeyExchange(Curve.generateKeyPair());
        return exchange;
    }

    /**
     * Signs the (Base64) public key of the latest exchange with its own private key, so the server
     * sees that the sender holds it.
     *
     * @return "key.signature", both Base64
     * @throws InvalidKeyException when the key is not the latest exchange's
     */
    public synchronized String signKey(String publicKeyBase64) throws InvalidKeyException {
        if (exchange == null || !Arrays.equals(exchange.getPublicKeyBytes(), CryptoUtil.decodeBase64(publicKeyBase64))) {
            throw new InvalidKeyException("Not the key of the current exchange");
        }
        return publicKeyBase64 + "." + CryptoUtil.encodeBase64(exchange.sign(exchange.getPublicKeyBytes()));
    }

    /**
     * Keeps the shared secret of a finished exchange as the session key.
     *
     * @return true when it was kept (a 32-byte Curve25519 secret)
     */
    public synchronized boolean isKeySaved(byte[] sharedSecret) {
        if (sharedSecret == null || sharedSecret.length != 32) {
            return false;
        }
        sessionKey = sharedSecret.clone();
        return true;
    }
}
