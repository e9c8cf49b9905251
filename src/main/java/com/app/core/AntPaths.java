package com.app.core;

public class AntPaths {
}
