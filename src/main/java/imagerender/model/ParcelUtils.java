package imagerender.model;

public class ParcelUtils {
}
