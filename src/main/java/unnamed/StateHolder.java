/*
 * Wraps an ItemSet built with the given capacity; add passes each item straight to it.
 */
package unnamed;

/** A set of tracked items. */
public final class StateHolder {
    public final ItemSet entries;

    public StateHolder(int capacity) {
        this.entries = new ItemSet(capacity);
    }

    public void add(TrackedItem item) {
        entries.add(item);
    }
}
