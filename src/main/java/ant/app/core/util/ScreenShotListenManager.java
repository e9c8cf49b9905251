package ant.app.core.util;

public class ScreenShotListenManager {
}
