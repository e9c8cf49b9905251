package app.ant.core.ui.attach;

import android.content.Intent;

import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.ui.chatfile.PreviewAlbumActivity;

/** The chat's images; a tap opens them full-screen in the album preview. */
public class ImageAttachTab extends DocumentAttachTab {

    public ImageAttachTab(AttachTabListener listener) {
        this(listener, MediaDatabase.KIND_IMAGE);
    }

    ImageAttachTab(AttachTabListener listener, int kind) {
        super(listener, kind);
    }

    /** Room kept free under the list (for the panel that slides up in edit mode). */
    public void setBottomOffset(int offset) {
        setListPaddingBottom(offset);
    }

    @Override
    protected void open(MediaDatabase.MediaRecord record) {
        openForResult(new Intent(listener.getContext(), PreviewAlbumActivity.class)
                .setDataAndType(record.getAttachment().getDataUri(), record.getContentType())
                .putExtra("address", listener.getRecipient().getAddress())
                .putExtra("size", record.getAttachment().getSize())
                .putExtra("form_attach", true));
    }
}
