package com.beltadex.ant.database;

public class ThreadDatabase {
}
