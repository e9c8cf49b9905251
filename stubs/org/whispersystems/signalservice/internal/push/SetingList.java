// Stand-in for the messaging server's bean of who sees the user's last online time.
package org.whispersystems.signalservice.internal.push;

import java.util.ArrayList;
import java.util.List;

/**
 * Who sees the user's last online time: hidden from everyone or not, and the numbers always
 * allowed (white list) and never allowed (black list).
 */
public class SetingList {

    private boolean      shieldEveryone;
    private List<String> whiteList = new ArrayList<>();
    private List<String> blackList = new ArrayList<>();

    public SetingList() {
    }

    public SetingList(boolean shieldEveryone, List<String> whiteList, List<String> blackList) {
        this.shieldEveryone = shieldEveryone;
        this.whiteList      = whiteList;
        this.blackList      = blackList;
    }

    public boolean isShieldEveryone() {
        return shieldEveryone;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    public List<String> getBlackList() {
        return blackList;
    }
}
