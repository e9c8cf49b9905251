package app.shared.core.util.audio.callback;

public class AudioConvertListener {
}
