package com.beltadex.ant.contactshare;

public class ContactModelMapper {
}
