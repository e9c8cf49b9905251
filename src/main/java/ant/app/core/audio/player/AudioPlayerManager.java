package ant.app.core.audio.player;

public class AudioPlayerManager {
}
