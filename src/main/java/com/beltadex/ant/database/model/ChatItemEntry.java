package com.beltadex.ant.database.model;

public class ChatItemEntry {
}
