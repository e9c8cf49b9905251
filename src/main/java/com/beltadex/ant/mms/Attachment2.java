package com.beltadex.ant.mms;

public class Attachment2 {
}
