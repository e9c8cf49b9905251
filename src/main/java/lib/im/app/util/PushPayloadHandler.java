package lib.im.app.util;

import android.content.Context;

import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.event.EventBusUtils;

import org.whispersystems.signalservice.internal.push.Payload;

/**
 * A generic system push (type 300000): its payload goes to the screens on the event bus, which
 * act on the types they know.
 */
public class PushPayloadHandler {

    private static final String TAG = PushPayloadHandler.class.getSimpleName();

    public static void handle(Context context, Payload payload) {
        if (payload == null) {
            return;
        }
        LogUtil.info(TAG, "payload " + payload.getType());
        EventBusUtils.post(payload);
    }
}
