/*
 * An empty class with no fields, methods or behaviour of its own.
 */
package com.beltadex.ant;

public class GroupCreateActivity {
}
