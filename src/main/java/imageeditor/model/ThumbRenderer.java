package imageeditor.model;

public interface ThumbRenderer {
}
