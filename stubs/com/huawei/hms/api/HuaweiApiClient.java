package com.huawei.hms.api;

public interface HuaweiApiClient {
  public static class Builder {
  }
  public static interface ConnectionCallbacks {
  }
  public static interface OnConnectionFailedListener {
  }
}
