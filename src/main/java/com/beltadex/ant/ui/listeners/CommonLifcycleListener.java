package com.beltadex.ant.ui.listeners;

public interface CommonLifcycleListener {
}
