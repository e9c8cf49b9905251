package ant.app.core.util.concurrent;

public class SuccessListener {
}
