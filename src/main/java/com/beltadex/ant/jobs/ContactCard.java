package com.beltadex.ant.jobs;

public class ContactCard {
}
