/*
 * Holds one int capacity, set at construction and never changed.
 */
package unnamed;

/** A store of the given capacity. */
public final class SizedStore {
    public final int capacity;

    public SizedStore(int capacity) {
        this.capacity = capacity;
    }
}
