package imagerender;

public class RendererContext {
}
