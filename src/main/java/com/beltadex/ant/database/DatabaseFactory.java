package com.beltadex.ant.database;

public class DatabaseFactory {
}
