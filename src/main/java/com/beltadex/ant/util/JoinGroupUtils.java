package com.beltadex.ant.util;

/**
 * Joining a group from an invite.
 */
public class JoinGroupUtils {

    /** How the invite reached the user. */
    public enum Type {
        /** A .../g/join/&lt;hash&gt; link, tapped in a chat or opened from outside. */
        LINK
    }
}
