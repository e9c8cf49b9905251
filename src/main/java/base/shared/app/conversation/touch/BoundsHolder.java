package base.shared.app.conversation.touch;

public class BoundsHolder {
}
