package app.shared.core.util.audio.callback;

import java.io.File;

/** Result of converting a recording (see ProfileSyncer). */
public interface AudioConvertListener {

    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
