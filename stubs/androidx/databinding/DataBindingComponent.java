// Stand-in for the interface the data-binding compiler generates (no annotation processing runs in this build); the app declares no binding adapters, so it has no getters.
package androidx.databinding;

public interface DataBindingComponent {
}
