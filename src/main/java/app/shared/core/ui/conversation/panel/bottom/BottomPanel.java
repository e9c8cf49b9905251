package app.shared.core.ui.conversation.panel.bottom;

import io.reactivex.disposables.CompositeDisposable;

/** The panel under a conversation's composer; it holds the work it started until disposed. */
public class BottomPanel {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private long refreshedAt;

    /** The panel's content is read again. */
    public void refresh() {
        refreshedAt = System.currentTimeMillis();
    }

    public long getRefreshedAt() {
        return refreshedAt;
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    public void dispose() {
        disposables.clear();
    }
}
