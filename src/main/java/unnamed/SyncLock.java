/*
 * Carries only an int id fixed at construction, no other state.
 */
package unnamed;

/** An object to synchronize on. */
public final class SyncLock {
    public final int id;

    public SyncLock(int id) {
        this.id = id;
    }
}
