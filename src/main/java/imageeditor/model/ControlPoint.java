package imageeditor.model;

/**
 * The handles of a crop rectangle. The ordinal is what a CropThumbRenderer parcels.
 */
public enum ControlPoint {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    TOP_CENTER,
    BOTTOM_CENTER,
    CENTER_LEFT,
    CENTER_RIGHT
}
