package core.shared.app.audio;

public class HeadsetController {
  public static class HeadsetListener {
  }
}
