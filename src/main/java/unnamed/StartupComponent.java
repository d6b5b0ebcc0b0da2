/*
 * Implementations build an object from a Context and name component classes needed first.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/** A component created at start, after the components it depends on. */
public interface StartupComponent {
    Object create(Context context);

    List<Class<? extends StartupComponent>> dependencies();
}
