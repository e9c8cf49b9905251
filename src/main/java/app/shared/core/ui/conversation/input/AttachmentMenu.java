/*
 * Builds the attachment menu's rows once and sends the position of each tapped row through a
 * processor that callers subscribe to. The location row is handled differently: instead of
 * emitting a position, it searches up through its ancestors for the attachment panel and passes
 * the tap to that panel.
 */
package app.shared.core.ui.conversation.input;

import android.content.Context;
import android.view.LayoutInflater;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;

/** The composer's attachment menu; emits the position of the item the user picks. */
public class AttachmentMenu extends PanelItem {

    /**
     * A PublishProcessor replays nothing, so a subscriber sees only the taps made after it
     * subscribes.
     */
    private final PublishProcessor<Integer> itemClicks = PublishProcessor.create();

    public AttachmentMenu(Context context, LayoutInflater inflater) {
        super(context, inflater);
    }

    public Flowable<Integer> getItemClicks() {
        return itemClicks;
    }

    public void onItemClick(int position) {
        itemClicks.onNext(position);
    }

    private android.view.View view;

    /** The choices: photos and videos (0), a file (1), a contact card (2); then a location, handled by the panel the menu shows in. */
    @Override
    public android.view.View getView() {
        // Built on the first call and cached, so every later call returns the same layout.
        if (view == null) {
            android.widget.LinearLayout items = new android.widget.LinearLayout(context);
            int[] labels = {com.beltadex.ant.R.string.attachment_menu_gallery, com.beltadex.ant.R.string.attachment_menu_file,
                    com.beltadex.ant.R.string.attachment_menu_contact};
            for (int i = 0; i < labels.length; i++) {
                // Positions follow the order of the labels array: 0 gallery, 1 file, 2 contact.
                final int position = i;
                android.widget.TextView item = new android.widget.TextView(context);
                item.setText(labels[i]);
                // setPadding takes pixels, so the rows keep 32 px of padding on every screen
                // density.
                item.setPadding(32, 32, 32, 32);
                item.setOnClickListener(v -> onItemClick(position));
                items.addView(item);
            }
            android.widget.TextView location = new android.widget.TextView(context);
            location.setText(com.beltadex.ant.R.string.attachment_menu_location);
            location.setPadding(32, 32, 32, 32);
            location.setOnClickListener(v -> {
                android.view.ViewParent parent = v.getParent();
                while (parent != null && !(parent instanceof com.beltadex.ant.ui.view.ChatAttachmentPanelView)) parent = parent.getParent();
                if (parent != null) ((com.beltadex.ant.ui.view.ChatAttachmentPanelView) parent).onLocationClick(v);
            });
            items.addView(location);
            view = items;
        }
        return view;
    }
}
