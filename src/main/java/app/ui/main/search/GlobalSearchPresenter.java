package app.ui.main.search;

public class GlobalSearchPresenter {
}
