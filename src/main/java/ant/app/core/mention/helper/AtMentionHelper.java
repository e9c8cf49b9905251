package ant.app.core.mention.helper;

public class AtMentionHelper {
}
