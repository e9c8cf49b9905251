package com.beltadex.ant.components.location;

public class SignalMapView {
}
