package app.ant.core.ui.attach;

import com.beltadex.ant.database.MediaDatabase;

/** The chat's images; a tap opens them full screen. */
public class ImageAttachTab extends VideoAttachTab {

    public ImageAttachTab(AttachTabListener listener) {
        super(listener, MediaDatabase.KIND_IMAGE);
    }

    /** Room kept free under the list (for the panel that slides up in edit mode). */
    public void setBottomOffset(int offset) {
        setListPaddingBottom(offset);
    }
}
