package android.databinding;

/**
 * Written by hand as the data binding build generates it for this app. The app declares no
 * binding adapters that need an instance, so the component has no getters.
 */
public interface DataBindingComponent {
}
