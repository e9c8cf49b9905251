package com.beltadex.ant.events;

/** A list the user just changed on the server; the screens showing it load it again. */
public class RefreshEvent {
}
