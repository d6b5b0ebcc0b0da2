package unnamed;

/** The callback of a draw. */
public interface DrawCallback {
}
