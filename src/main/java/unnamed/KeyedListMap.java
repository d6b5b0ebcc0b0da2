package unnamed;

import java.util.HashMap;
import java.util.List;

/** The listeners of each key. */
public final class KeyedListMap extends HashMap<String, List<ChangeListener>> {
}
