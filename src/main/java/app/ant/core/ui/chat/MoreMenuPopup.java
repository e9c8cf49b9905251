package app.ant.core.ui.chat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/** The "more" menu of a preview screen: a popup under its button. */
public class MoreMenuPopup extends PopupWindow {

    public MoreMenuPopup(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** Shows the menu's view under the anchor (root: the screen's content, which it covers). */
    public void show(View content, View anchor, FrameLayout root) {
        setContentView(content);
        showAsDropDown(anchor);
    }
}
