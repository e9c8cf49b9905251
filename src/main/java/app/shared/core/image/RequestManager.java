package app.shared.core.image;

import android.content.Context;

import com.beltadex.ant.mms.ImageRequests;

/**
 * The image requests a list loads its avatars through: Glide's requests for one context, so the
 * loads follow that context's lifecycle and share Glide's caches.
 */
public class RequestManager extends ImageRequests {

    public RequestManager(Context context) {
        super(context);
    }
}
