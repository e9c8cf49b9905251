package ui.theme.skin.core.widget;

/**
 * A view that colours itself from {@link com.beltadex.ant.theme.ThemeColors}; applyTheme
 * (re)applies the colours of the current theme.
 */
public interface ThemeAware {

    void applyTheme();
}
