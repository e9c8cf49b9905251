package com.beltadex.ant.attachments;

public class UriAttachment {
}
