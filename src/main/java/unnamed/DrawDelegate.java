package unnamed;

/** The delegate of a draw. */
public interface DrawDelegate {
}
