package com.beltadex.ant.search.model;

public class MessageResult {
}
