package androidx.databinding;

/** Generated per app by data binding; this app has no binding adapters that need a component. */
public interface DataBindingComponent {
}
