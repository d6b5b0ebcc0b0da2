/*
 * Holds one owner reference, fixed at construction; routing depends on whether it is null.
 */
package unnamed;

/** An item routed by ServiceContainer.route; owner may be null. */
public final class TrackedItem {
    public final Object owner;

    public TrackedItem(Object owner) {
        this.owner = owner;
    }
}
