package com.beltadex.ant.util.event;

public class EventMessage<T> {
}
