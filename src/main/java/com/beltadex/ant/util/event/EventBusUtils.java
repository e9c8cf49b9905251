package com.beltadex.ant.util.event;

public class EventBusUtils {
}
