/*
 * Wraps a Runnable as an ActionHandle. run invokes it directly on the calling thread.
 */
package unnamed;

/** An ActionHandle that runs the caller's action. */
public final class ActionRunner implements ActionHandle {
    private final Runnable action;

    public ActionRunner(Runnable action) {
        this.action = action;
    }

    public void run() {
        action.run();
    }
}
