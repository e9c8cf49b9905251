package com.app.core.database;

import io.realm.RealmMigration;

/**
 * Migration of the app's realm ("antMessenger.realm") to the schema version ApplicationContext
 * configures.
 */
public class RealmMigrationHandler implements RealmMigration {
}
