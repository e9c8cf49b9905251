package com.beltadex.ant.audio;

public class PlayerManager {
}
