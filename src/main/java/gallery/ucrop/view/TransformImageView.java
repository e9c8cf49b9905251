package gallery.ucrop.view;

public class TransformImageView {

    /**
     * Told when an image given to a view could not be loaded.
     */
    public interface TransformImageListener {

        void onLoadFailure(Exception e);
    }
}
