package lib.app.main.util;

public class AppInitializer {
}
