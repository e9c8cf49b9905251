package app.shared.core.ui.conversation.input;

import android.content.Context;
import android.view.LayoutInflater;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;

/** The composer's attachment menu; emits the position of the item the user picks. */
public class AttachmentMenu extends PanelItem {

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
}
