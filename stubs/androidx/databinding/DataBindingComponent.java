// Stand-in for the data binding runtime (AAR-only): the component type the generated bindings take.
package androidx.databinding;

public interface DataBindingComponent {
}
