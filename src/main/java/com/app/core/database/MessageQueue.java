package com.app.core.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uuids of messages revoked before they arrived, with when the revoke came. A message whose uuid
 * is here is not stored when it arrives. The oldest are forgotten past MAX entries.
 */
public class MessageQueue {

    private static final int MAX = 1000;

    private final Map<String, Long> revoked = new LinkedHashMap<String, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            return size() > MAX;
        }
    };

    /** When the message with the uuid was revoked; null when it was not. */
    public synchronized Long get(String uuid) {
        return revoked.get(uuid);
    }

    public synchronized void add(String uuid, long time) {
        revoked.put(uuid, time);
    }
}
