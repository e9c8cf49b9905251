package com.beltadex.ant.database;

public class CursorRecyclerViewAdapter<T> {
}
