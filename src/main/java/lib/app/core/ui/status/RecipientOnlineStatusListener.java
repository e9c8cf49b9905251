/*
 * A public class with no members; it holds no state and does nothing.
 */
package lib.app.core.ui.status;

public class RecipientOnlineStatusListener {
}
