package imagerender;

public class Bounds {
}
