package app.module.core.search.model;

public class SearchCallback {
}
