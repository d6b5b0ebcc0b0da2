/*
 * Holds one mutable Params instance per holder. Its fields start as null and zero until a caller
 * assigns them.
 */
package unnamed;

/** Holds the draw parameters. */
public final class DrawHolder {
    public final Params params = new Params();

    /** The delegate, offset, callback and adapter of a draw. */
    public static final class Params {
        public DrawDelegate delegate;
        public long offset;
        public DrawCallback callback;
        public DrawAdapter adapter;
    }
}
