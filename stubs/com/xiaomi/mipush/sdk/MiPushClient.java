// Stand-in for Xiaomi's push SDK (not served): declared for the code that names it; members come with their callers.
package com.xiaomi.mipush.sdk;

public class MiPushClient {
}
