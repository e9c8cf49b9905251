package com.beltadex.ant.database;

public class NoSuchMessageException extends Exception {
}
