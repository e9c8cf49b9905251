package app.ant.core.ui.attach;

import com.beltadex.ant.database.MediaDatabase;

/** The chat's files of no other kind; like documents, a tap opens the file preview. */
public class OtherAttachTab extends DocumentAttachTab {

    public OtherAttachTab(AttachTabListener listener) {
        super(listener, MediaDatabase.KIND_OTHER);
    }
}
