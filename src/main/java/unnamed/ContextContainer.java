/*
 * Holds a mutable value behind ValueSource. getValue returns whatever the constructor or the
 * latest setValue stored.
 */
package unnamed;

/** A ValueSource whose value the caller sets. */
public final class ContextContainer implements ValueSource {
    private Object value;

    public ContextContainer(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
