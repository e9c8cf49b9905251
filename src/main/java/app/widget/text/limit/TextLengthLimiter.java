package app.widget.text.limit;

public class TextLengthLimiter {
}
