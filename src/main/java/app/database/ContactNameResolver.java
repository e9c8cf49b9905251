package app.database;

public class ContactNameResolver {
}
