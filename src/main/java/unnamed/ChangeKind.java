/*
 * Lists the four placement modes that route chooses between.
 */
package unnamed;

/** How route places an item, by ordinal: into primary, secondary, or either one unless owned. */
public enum ChangeKind {
    PRIMARY, SECONDARY, PRIMARY_UNLESS_OWNED, SECONDARY_UNLESS_OWNED
}
