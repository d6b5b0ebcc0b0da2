/*
 * Holds a list of AppLocale values, stored as the reference passed in.
 */
package unnamed;

import java.util.List;

/** The app's copy of a LocaleList. */
public final class AppLocaleList {
    public final List<AppLocale> locales;

    public AppLocaleList(List<AppLocale> locales) {
        this.locales = locales;
    }
}
