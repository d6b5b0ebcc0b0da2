package unnamed;

/** A shared empty long array. */
public final class LongArrayHolder {
    public static final long[] values = new long[0];

    private LongArrayHolder() {
    }
}
