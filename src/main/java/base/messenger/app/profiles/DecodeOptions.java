package base.messenger.app.profiles;

import app.main.core.avatar.BitmapCompressor;

/**
 * How a profile picture is decoded and encoded: scaled as BitmapUtil scales avatars, as JPEG.
 */
public class DecodeOptions extends BitmapCompressor {
}
