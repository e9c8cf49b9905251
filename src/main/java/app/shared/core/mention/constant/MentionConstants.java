package app.shared.core.mention.constant;

/** Constants of "@" mentions. */
public class MentionConstants {

    /** The address an "@all" mention stands for: every member of the group. */
    public static final String ALL_MEMBERS_ADDRESS = "all";
}
