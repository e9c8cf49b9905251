/*
 * Declares an empty public class with no fields or methods.
 */
package app.shared.core.util;

public class KeyboardHelper {
}
