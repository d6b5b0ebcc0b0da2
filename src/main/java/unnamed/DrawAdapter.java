package unnamed;

/** The adapter of a draw. */
public interface DrawAdapter {
}
