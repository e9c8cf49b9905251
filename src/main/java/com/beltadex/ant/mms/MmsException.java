package com.beltadex.ant.mms;

public class MmsException extends Exception {
}
