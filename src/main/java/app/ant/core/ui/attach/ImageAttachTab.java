package app.ant.core.ui.attach;

import com.beltadex.ant.database.MediaDatabase;

/**
 * The chat's images; a tap opens the file preview (open in another app, forward, delete) while
 * the full-screen album is not in the build.
 */
public class ImageAttachTab extends DocumentAttachTab {

    public ImageAttachTab(AttachTabListener listener) {
        super(listener, MediaDatabase.KIND_IMAGE);
    }

    /** Room kept free under the list (for the panel that slides up in edit mode). */
    public void setBottomOffset(int offset) {
        setListPaddingBottom(offset);
    }
}
