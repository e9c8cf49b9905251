package com.huawei.hms.scankit;

public class R {
}
