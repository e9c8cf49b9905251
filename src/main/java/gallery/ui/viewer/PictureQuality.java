/*
 * Defines four picture quality levels, declared in order from Small up to OriginalQuality.
 */
package gallery.ui.viewer;

public enum PictureQuality {
	Small,
	Middle,
	Big,
	OriginalQuality,
}
