package com.beltadex.ant.jobmanager.requirements;

public class NetWorkStateReceiver {
}
