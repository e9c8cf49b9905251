package lib.app.main.search;

public class SearchPanel {
}
