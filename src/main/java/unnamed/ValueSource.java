/*
 * Single-method interface: callers read the current value through getValue.
 */
package unnamed;

/** A source of a current value. */
public interface ValueSource {
    Object getValue();
}
