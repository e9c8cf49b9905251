package app.module.core.search.model;

/** What a search overlay searches (the kind of chats: 8 groups), whether it picks several, and whom it tells. */
public class SearchConfig {

    private int searchType;
    private boolean multiSelect;
    private SearchCallback callback;

    public SearchConfig setSearchType(int searchType) {
        this.searchType = searchType;
        return this;
    }

    public SearchConfig setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public SearchConfig setCallback(SearchCallback callback) {
        this.callback = callback;
        return this;
    }

    public int getSearchType() {
        return searchType;
    }

    public SearchCallback getCallback() {
        return callback;
    }
}
