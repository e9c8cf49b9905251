package app.shared.core.mms;

public class Quote {
}
