package unnamed;

/** A listener kept in a KeyedListMap. */
public interface ChangeListener {
}
