package gallery.ucrop.view;

public class TransformImageView {
}
