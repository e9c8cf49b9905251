package app.ant.core.ui.attach;

import com.beltadex.ant.database.MediaDatabase;

/** The chat's videos; a tap opens them full-screen in the album preview. */
public class VideoAttachTab extends ImageAttachTab {

    public VideoAttachTab(AttachTabListener listener) {
        super(listener, MediaDatabase.KIND_VIDEO);
    }
}
