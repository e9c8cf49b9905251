package app.shared.core.database.model;

public class SmsRecord {
}
