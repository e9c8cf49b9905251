/*
 * A checked exception that carries no message or state of its own.
 */
package com.beltadex.ant.database;

public class NoExternalStorageException extends Exception {
}
