package imagerender.model;

public class FadeAnimation {
}
