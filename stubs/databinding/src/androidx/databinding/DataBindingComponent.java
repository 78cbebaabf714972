// Stand-in for androidx.databinding.DataBindingComponent: the (here empty) set of binding adapters.
package androidx.databinding;

public interface DataBindingComponent {
}
