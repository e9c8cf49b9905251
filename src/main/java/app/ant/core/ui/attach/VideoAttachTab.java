package app.ant.core.ui.attach;

import android.content.Intent;

import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.ui.chatfile.PreviewAlbumActivity;

/** The chat's videos; a tap opens the album preview at the video. */
public class VideoAttachTab extends AttachTab {

    public VideoAttachTab(AttachTabListener listener) {
        this(listener, MediaDatabase.KIND_VIDEO);
    }

    VideoAttachTab(AttachTabListener listener, int kind) {
        super(listener, kind);
    }

    @Override
    protected void open(MediaDatabase.MediaRecord record) {
        Intent intent = new Intent(listener.getContext(), PreviewAlbumActivity.class);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(record.getAttachment().getDataUri(), record.getContentType());
        intent.putExtra("address", listener.getRecipient().getAddress());
        intent.putExtra("outgoing", record.isOutgoing());
        intent.putExtra("date", record.getDate());
        intent.putExtra("size", record.getAttachment().getSize());
        intent.putExtra("form_attach", true);
        intent.putExtra("left_is_recent", false);
        openForResult(intent);
    }
}
