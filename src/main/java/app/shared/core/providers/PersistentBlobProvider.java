package app.shared.core.providers;

public class PersistentBlobProvider {
}
