package com.beltadex.ant.log;

public class EventLog {
}
