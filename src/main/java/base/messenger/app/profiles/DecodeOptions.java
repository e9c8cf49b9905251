package base.messenger.app.profiles;

public class DecodeOptions {
}
