package ui.theme.skin.core.widget;

public interface ThemeAware {
}
