/*
 * A HashSet of TrackedItem, presized with the caller's capacity.
 */
package unnamed;

import java.util.HashSet;

/** The items of a StateHolder. */
public final class ItemSet extends HashSet<TrackedItem> {
    public ItemSet(int capacity) {
        super(capacity);
    }
}
