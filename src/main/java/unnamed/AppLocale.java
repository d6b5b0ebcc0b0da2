/*
 * Holds one java.util.Locale for the app in a final field.
 */
package unnamed;

import java.util.Locale;

/** The app's wrapper of a Locale. */
public final class AppLocale {
    public final Locale locale;

    public AppLocale(Locale locale) {
        this.locale = locale;
    }
}
