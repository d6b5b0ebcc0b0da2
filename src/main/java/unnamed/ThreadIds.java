/*
 * Uninstantiable helper returning the id of the thread that calls currentId.
 */
package unnamed;

/** Thread ids. */
public final class ThreadIds {
    private ThreadIds() {
    }

    public static long currentId() {
        return Thread.currentThread().getId();
    }
}
