package gallery.entity;

/**
 * A picture or video picked from the gallery: its file, the edited copy if the user edited it,
 * the caption typed for it, and whether it is still ticked.
 */
public class MediaEntity {

    private String localPath;
    private String editPath;
    private String mimeType;
    private String description;
    private long size;
    private boolean checked;
    private boolean fileNotExist;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getEditPath() {
        return editPath;
    }

    public void setEditPath(String editPath) {
        this.editPath = editPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isFileNotExist() {
        return fileNotExist;
    }

    public void setFileNotExist(boolean fileNotExist) {
        this.fileNotExist = fileNotExist;
    }

    private boolean needCompress;
    private String compressPath;

    /** Whether the picture goes compressed (not as the original). */
    public boolean isNeedCompress() {
        return needCompress;
    }

    public void setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
    }

    /** The compressed copy made for sending, or null. */
    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
