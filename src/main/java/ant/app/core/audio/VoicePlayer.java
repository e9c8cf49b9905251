package ant.app.core.audio;

public class VoicePlayer {
}
