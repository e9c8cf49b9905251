// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.messages.multidevice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An operation done on one device that the account's other devices repeat (e.g. the new-friend
 * red point was cleared). Built by chaining the operation onto a new message.
 */
public class OperationMessage {

    private final Map<String, Object> state = new LinkedHashMap<>();

    /** The new-friend red point was cleared. */
    public OperationMessage clearNewFriendRedPoint() {
        state.put("operation", "CLEAR_NEW_FRIEND_RED_POINT");
        return this;
    }

    /** Messages (by uuid) of the conversation with address were deleted. */
    public OperationMessage deleteMessage(String address, java.util.List<String> uuids) {
        state.put("operation", "DELETE_MESSAGE");
        state.put("convID", address);
        state.put("uuids", new java.util.ArrayList<>(uuids));
        return this;
    }

    /** The operation as it goes to the other devices. */
    public Map<String, Object> getState() {
        return new LinkedHashMap<>(state);
    }
}
