package com.beltadex.ant.dependencies;

public class AxolotlStorageModule {
}
