package com.beltadex.ant.network.exception;

public class CustomException extends Exception {
}
