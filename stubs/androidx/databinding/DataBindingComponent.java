// Stand-in for the DataBindingComponent interface the databinding compiler generates: the app
// declares no instance binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
