package core.shared.app.database;

public class MmsDatabase {
}
