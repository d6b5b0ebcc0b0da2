package unnamed;

/** Shared helpers: the empty per-thread map. */
public final class VectorUtils {
    public static final ThreadValueMap emptyThreadValues = new ThreadValueMap(new long[0], new Object[0]);

    private VectorUtils() {
    }
}
