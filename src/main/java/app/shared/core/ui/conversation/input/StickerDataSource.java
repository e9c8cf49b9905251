package app.shared.core.ui.conversation.input;

import android.content.Context;
import android.view.LayoutInflater;

import app.shared.core.sticker.StickerSelectedListener;

/** The composer's sticker panel; passes the user's choices to its listener. */
public class StickerDataSource extends PanelItem {

    private final StickerSelectedListener listener;

    public StickerDataSource(Context context, StickerSelectedListener listener, LayoutInflater inflater) {
        super(context, inflater);
        this.listener = listener;
    }

    public StickerSelectedListener getListener() {
        return listener;
    }

    public void refresh() {
    }
}
