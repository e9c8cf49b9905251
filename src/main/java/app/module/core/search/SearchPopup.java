package app.module.core.search;

public class SearchPopup {
}
