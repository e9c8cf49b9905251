package ui.theme.skin.core.widget;

/**
 * A view or screen that colours itself from {@link com.beltadex.ant.theme.ThemeColors}; applyTheme
 * (re)applies the colours of the current theme. Screens whose colours all come from their layouts'
 * resources have nothing to redo and keep the default.
 */
public interface ThemeAware {

    default void applyTheme() {
    }
}
