package lib.im.app.sms;

import com.beltadex.ant.recipients.Recipient;

import org.whispersystems.signalservice.internal.push.UpdateTypeMessage;
import org.whispersystems.signalservice.internal.util.JsonUtil;

import java.io.IOException;

/**
 * A notice in a conversation about a control message (an UpdateTypeMessage as JSON, e.g. "took a
 * screenshot"); the JSON is kept as its body and shown as the notice.
 */
public class OutgoingUpdateTypeMessage extends OutgoingMessage {

    /** The update type of a screenshot notice. */
    private static final int SCREENSHOT = 19;

    private final int updateType;

    public OutgoingUpdateTypeMessage(Recipient recipient, String updateTypeJson) {
        super(recipient, updateTypeJson, 0, -1, 0);
        int type;
        try {
            type = JsonUtil.fromJson(updateTypeJson, UpdateTypeMessage.class).getUpdateType();
        } catch (IOException e) {
            type = 0;
        }
        this.updateType = type;
    }

    @Override
    public boolean isScreenshotNotice() {
        return updateType == SCREENSHOT;
    }
}
