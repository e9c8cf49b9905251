package picker;

import java.util.ArrayList;
import java.util.List;

import gallery.entity.MediaEntity;

/**
 * The media picked in the gallery picker, shared by the screens that take picks; cleared when
 * the screen that asked goes away.
 */
public class PickerSession {

    private static final PickerSession DEFAULT = new PickerSession();

    private final List<MediaEntity> selected = new ArrayList<>();

    public static PickerSession getDefault() {
        return DEFAULT;
    }

    public synchronized void clear() {
        selected.clear();
    }
}
