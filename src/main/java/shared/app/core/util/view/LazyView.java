package shared.app.core.util.view;

public class LazyView<T> {
}
