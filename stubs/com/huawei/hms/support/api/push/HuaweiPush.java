package com.huawei.hms.support.api.push;

public class HuaweiPush {
  public static class HuaweiPushApi {
  }
}
