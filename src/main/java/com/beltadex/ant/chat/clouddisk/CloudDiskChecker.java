package com.beltadex.ant.chat.clouddisk;

public class CloudDiskChecker {
}
