package lib.app.main.search.options;

public class SearchBuilder {
}
