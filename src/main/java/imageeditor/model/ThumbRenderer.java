package imageeditor.model;

import java.util.UUID;

/**
 * A drag handle that belongs to one control point of the element with the given UUID.
 */
public interface ThumbRenderer {

    ControlPoint getControlPoint();

    UUID getUuid();
}
