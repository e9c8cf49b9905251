package app.common.core.images;

public class AvatarRequests {
}
