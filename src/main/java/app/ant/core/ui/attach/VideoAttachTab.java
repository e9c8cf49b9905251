package app.ant.core.ui.attach;

import com.beltadex.ant.database.MediaDatabase;

/**
 * The chat's videos; a tap opens the file preview (open in another app, forward, delete) while
 * the full-screen album is not in the build.
 */
public class VideoAttachTab extends DocumentAttachTab {

    public VideoAttachTab(AttachTabListener listener) {
        super(listener, MediaDatabase.KIND_VIDEO);
    }
}
