package shared.app.core.util.view;

import android.view.View;
import android.view.ViewStub;

/**
 * A view held in a ViewStub until it is first asked for; then the stub is inflated once.
 */
public class LazyView<T extends View> {

    private final ViewStub stub;
    private T view;

    public LazyView(ViewStub stub) {
        this.stub = stub;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        if (view == null) {
            view = (T) stub.inflate();
        }
        return view;
    }
}
