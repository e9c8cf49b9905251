package app.shared.core.mention.constant;

public class MentionConstants {
}
