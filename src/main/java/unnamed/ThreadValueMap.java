/*
 * Pairs thread ids with values in two parallel arrays, index i of ids belonging to index i of
 * values. indexOf is a linear scan that returns the first matching index. For example,
 * empty.with(7, "a") holds ids [7] and values ["a"], so indexOf(7) is 0 and indexOf(8) is -1.
 */
package unnamed;

import java.util.Arrays;

/** One value per thread id: empty holds none, and with gives a copy holding one more thread. */
public final class ThreadValueMap {
    public static final ThreadValueMap empty = new ThreadValueMap(new long[0], new Object[0]);
    private final long[] ids;
    public final Object[] values;

    ThreadValueMap(long[] ids, Object[] values) {
        this.ids = ids;
        this.values = values;
    }

    /** The index of threadId's value, or -1. */
    public int indexOf(long threadId) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == threadId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Never alters the receiver: both arrays are copied one longer. An id already present is kept
     * twice, and indexOf then finds the earlier entry.
     */
    public ThreadValueMap with(long threadId, Object value) {
        long[] newIds = Arrays.copyOf(ids, ids.length + 1);
        Object[] newValues = Arrays.copyOf(values, values.length + 1);
        newIds[ids.length] = threadId;
        newValues[values.length] = value;
        return new ThreadValueMap(newIds, newValues);
    }
}
