package app.common.core.images;

import android.content.Context;

import app.shared.core.image.RequestManager;

/** The requests a list of members loads their avatars through. */
public class AvatarRequests extends RequestManager {

    public AvatarRequests(Context context) {
        super(context);
    }
}
