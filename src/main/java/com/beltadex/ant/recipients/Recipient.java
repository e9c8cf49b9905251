package com.beltadex.ant.recipients;

public class Recipient {
}
