package app.shared.core.database;

public class EditNotifier {
}
