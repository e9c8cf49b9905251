package com.beltadex.ant.network;

public class SyncManager {
}
