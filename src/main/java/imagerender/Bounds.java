package imagerender;

/**
 * The editor's unit space: every element draws in -1000..1000 on both axes around its center.
 */
public class Bounds {

    public static final float[] CENTER = new float[] { 0f, 0f };
}
