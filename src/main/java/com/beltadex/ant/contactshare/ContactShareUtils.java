package com.beltadex.ant.contactshare;

public class ContactShareUtils {
}
