package com.beltadex.ant.push;

public class SignalServiceNetworkAccess {
}
