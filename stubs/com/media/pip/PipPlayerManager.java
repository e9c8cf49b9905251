package com.media.pip;

public class PipPlayerManager {
}
