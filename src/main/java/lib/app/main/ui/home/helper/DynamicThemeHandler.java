package lib.app.main.ui.home.helper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ui.theme.skin.core.widget.ThemeAware;

/**
 * A screen's theme helpers: the inflater for views it creates later (popups), and the observer
 * that re-applies the current theme to the screen's themed views after a theme change.
 */
public class DynamicThemeHandler {

    private final Activity activity;
    private final ThemeObserver themeObserver = new ThemeObserver();

    public DynamicThemeHandler(Activity activity) {
        this.activity = activity;
    }

    public LayoutInflater getInflater() {
        return activity.getLayoutInflater();
    }

    public ThemeObserver getThemeObserver() {
        return themeObserver;
    }

    /** Re-applies the theme to every ThemeAware view of the screen. */
    public class ThemeObserver {
        public void apply() {
            if (activity.getWindow() != null) {
                applyTo(activity.getWindow().getDecorView());
            }
        }

        private void applyTo(View view) {
            if (view instanceof ThemeAware) {
                ((ThemeAware) view).applyTheme();
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    applyTo(group.getChildAt(i));
                }
            }
        }
    }

    /** The screen the theme is applied to (its inflater makes themed views). */
    public Activity getCurrentTheme() {
        return activity;
    }
}
