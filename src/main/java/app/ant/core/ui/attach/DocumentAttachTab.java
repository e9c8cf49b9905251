/*
 * Opens documents in a preview started for a result, so a preview closing with RESULT_DELETED
 * reloads this tab.
 */
package app.ant.core.ui.attach;

import android.content.Intent;

import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.ui.chatfile.PreviewDocActivity;

/** The chat's documents; a tap opens the document preview. */
public class DocumentAttachTab extends AttachTab {

    public DocumentAttachTab(AttachTabListener listener) {
        this(listener, MediaDatabase.KIND_DOCUMENT);
    }

    /**
     * The image and other tabs reach this constructor to list their own kind.
     */
    DocumentAttachTab(AttachTabListener listener, int kind) {
        super(listener, kind);
    }

    @Override
    protected void open(MediaDatabase.MediaRecord record) {
        openForResult(new Intent(listener.getContext(), PreviewDocActivity.class)
                .putExtra("bundle_slide", record)
                .putExtra("form_attach", true));
    }
}
