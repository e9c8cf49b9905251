package app.shared.core.ui.conversation.item;

/** The drawing state the conversation list's items share (date headers); reset on a theme change. */
public final class ConversationDecoration {

    private static int generation;

    private ConversationDecoration() {
    }

    public static int getGeneration() {
        return generation;
    }

    public static void reset() {
        generation++;
    }
}
