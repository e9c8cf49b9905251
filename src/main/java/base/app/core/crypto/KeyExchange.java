package base.app.core.crypto;

public class KeyExchange {
}
