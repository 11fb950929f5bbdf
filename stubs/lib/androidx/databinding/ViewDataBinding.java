// Stand-in for androidx.databinding:databinding-runtime (not served): base of generated bindings.
package androidx.databinding;

/**
 * Empty here; the library's ViewDataBinding holds the root view and runs the bindings.
 */
public abstract class ViewDataBinding {
}
