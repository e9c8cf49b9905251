package core.mms;

import android.content.Context;
import android.net.Uri;

/**
 * What a video player needs to load one clip: where it is, its type and size, its caption and
 * when it was uploaded.
 */
public class VideoLoadRequest {

    public final Context context;
    public final Uri uri;
    public final String contentType;
    public final long size;
    public final String caption;
    public final long uploadTimestamp;

    public VideoLoadRequest(Context context, Uri uri, String contentType, long size, String caption, long uploadTimestamp) {
        this.context = context;
        this.uri = uri;
        this.contentType = contentType;
        this.size = size;
        this.caption = caption;
        this.uploadTimestamp = uploadTimestamp;
    }
}
