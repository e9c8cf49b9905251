package shared.ant.app.util.concurrent;

public class FutureCallback {
}
