package com.beltadex.ant.ui.map;

public class MapFactory {
}
