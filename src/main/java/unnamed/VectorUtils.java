package unnamed;

import kotlin.UninitializedPropertyAccessException;

/** Shared helpers: the empty per-thread map and the failure for a property not yet set. */
public final class VectorUtils {
    public static final ThreadValueMap emptyThreadValues = new ThreadValueMap(new long[0], new Object[0]);

    private VectorUtils() {
    }

    public static void throwUninitialized(String name) {
        throw new UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }
}
