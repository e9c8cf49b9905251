package app.main.core.search.model;

public class CountedRecipient {
}
