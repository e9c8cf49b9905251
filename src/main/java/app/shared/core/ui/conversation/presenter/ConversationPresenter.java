/*
 * An empty class with no fields or methods.
 */
package app.shared.core.ui.conversation.presenter;

public class ConversationPresenter {
}
