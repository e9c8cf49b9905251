package imageeditor;

public interface Renderer {
}
