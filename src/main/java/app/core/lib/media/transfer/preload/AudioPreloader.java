package app.core.lib.media.transfer.preload;

public class AudioPreloader {
}
