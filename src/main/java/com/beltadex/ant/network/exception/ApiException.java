package com.beltadex.ant.network.exception;

public class ApiException extends Exception {
}
