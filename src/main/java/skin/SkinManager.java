package skin;

public class SkinManager {
}
