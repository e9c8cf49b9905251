package app.ant.core.ui.chat.adapter;

import androidx.viewpager.widget.PagerAdapter;

import app.ant.core.ui.chat.model.AttachRecord;

/** Pages of a chat's attachments, one attachment per page. */
public abstract class AttachAdapter extends PagerAdapter {

    /** The attachment shown on the page. */
    public abstract AttachRecord getAttachRecord(int position);

    /** Stops what plays on the page (a video) when it is left. */
    public abstract void pauseItem(int position);
}
