package lib.app.main.search.options;

/** The options of a search panel: what it searches, and who hears the picks. */
public class SearchBuilder {

    private boolean searchAll;
    private SearchEventListener listener;

    /** Search everything the home screen shows (contacts and chats), not only contacts. */
    public SearchBuilder setSearchAll(boolean searchAll) {
        this.searchAll = searchAll;
        return this;
    }

    public SearchBuilder setListener(SearchEventListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isSearchAll() {
        return searchAll;
    }

    public SearchEventListener getListener() {
        return listener;
    }
}
