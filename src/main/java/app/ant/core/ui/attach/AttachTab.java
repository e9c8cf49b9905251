package app.ant.core.ui.attach;

public class AttachTab {
  public interface AttachTabListener {
  }
}
