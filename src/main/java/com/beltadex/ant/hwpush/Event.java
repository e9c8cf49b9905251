package com.beltadex.ant.hwpush;

public class Event {
}
