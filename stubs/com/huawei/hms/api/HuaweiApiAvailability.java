package com.huawei.hms.api;

public class HuaweiApiAvailability {
}
