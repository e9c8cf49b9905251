package app.shared.core.ui.conversation.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltadex.ant.sticker.view.StickerPickerView;

import app.base.core.util.DensityUtil;
import app.shared.core.sticker.StickerSelectedListener;

/**
 * The composer's sticker panel: the sticker picker (emoji, the collected stickers, the installed
 * packs); passes the user's choices to its listener.
 */
public class StickerDataSource extends PanelItem {

    /** The picker's height under the editor, in dp. */
    private static final int HEIGHT = 280;

    private final StickerSelectedListener listener;
    private StickerPickerView picker;

    public StickerDataSource(Context context, StickerSelectedListener listener, LayoutInflater inflater) {
        super(context, inflater);
        this.listener = listener;
    }

    public StickerSelectedListener getListener() {
        return listener;
    }

    /** Loads the packs again (they may have changed meanwhile). */
    public void refresh() {
        if (picker != null) picker.loadOwnerPacks();
    }

    /** The picker, made (and its packs loaded) when the panel first shows. */
    @Override
    public View getView() {
        if (picker == null && isExpanded()) {
            picker = new StickerPickerView(context);
            picker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dp2px(context, HEIGHT)));
            picker.setStickerListener(listener);
        }
        return picker;
    }
}
