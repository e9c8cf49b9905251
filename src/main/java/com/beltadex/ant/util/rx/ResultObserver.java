package com.beltadex.ant.util.rx;

public class ResultObserver<T> {
}
