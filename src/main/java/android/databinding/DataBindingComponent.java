package android.databinding;

/**
 * Written by hand in place of the interface that the data binding compiler generates into the
 * app; the app has no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
