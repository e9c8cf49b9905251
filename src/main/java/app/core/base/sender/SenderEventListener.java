package app.core.base.sender;

public class SenderEventListener {
}
