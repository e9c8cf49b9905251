package base.app.core.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a form above the soft keyboard: when the keyboard covers the form's bottom, the form is
 * moved up by as much; when it closes, the form goes back.
 */
public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View form;
    private final View root;

    public KeyboardLayoutListener(Activity activity, View form, View root) {
        this.form = form;
        this.root = root;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        form.getLocationInWindow(location);
        int formBottom = location[1] + form.getHeight() - (int) form.getTranslationY();
        int covered    = formBottom - visible.bottom;
        form.setTranslationY(covered > 0 ? -covered : 0);
    }
}
