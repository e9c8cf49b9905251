package com.beltadex.ant.recipients;

public interface RecipientModifiedListener {
}
