package com.beltadex.ant.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The panel under the chat editor that holds the attachment choices; the conversation turns it
 * off while a send is being prepared.
 */
public class ChatAttachmentPanelView extends FrameLayout {

    public ChatAttachmentPanelView(Context context) {
        super(context);
    }

    public ChatAttachmentPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    /** Opens (shows) or closes the panel. */
    public void setOpen(boolean open) {
        setVisibility(open ? View.VISIBLE : View.GONE);
    }

    public boolean isOpen() {
        return getVisibility() == View.VISIBLE;
    }

    private View.OnClickListener locationClickListener;

    /** What the menu's location choice does (the conversation's location handler). */
    public void setOnLocationClickListener(View.OnClickListener listener) {
        this.locationClickListener = listener;
    }

    /** The location choice of the menu shown in this panel was tapped. */
    public void onLocationClick(View view) {
        if (locationClickListener != null) locationClickListener.onClick(view);
    }
}
