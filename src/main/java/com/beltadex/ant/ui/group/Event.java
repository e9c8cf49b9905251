/*
 * An empty class with no fields or methods; it holds no state.
 */
package com.beltadex.ant.ui.group;

public class Event {
}
