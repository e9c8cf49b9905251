package com.beltadex.ant.recipients;

public class RecipientFormattingException extends Exception {
}
