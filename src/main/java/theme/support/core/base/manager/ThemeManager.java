/*
 * Declares an empty class with no fields, methods or constructor of its own.
 */
package theme.support.core.base.manager;

public class ThemeManager {
}
