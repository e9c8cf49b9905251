package app.shared.core.image;

public class RequestManager {
}
