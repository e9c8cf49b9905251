package com.app.core.database;

public class RealmMigrationHandler {
}
