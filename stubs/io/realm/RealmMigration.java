// Stand-in for the Realm database library (native code, can't run here): the app's migration, carried by its configuration.
package io.realm;

/**
 * The stand-in keeps no realm files, so no stored schema is ever older than the configured one
 * and nothing is migrated.
 */
public interface RealmMigration {
}
