package com.huawei.hms.support.api.client;

public class ResultCallback<T> {
}
