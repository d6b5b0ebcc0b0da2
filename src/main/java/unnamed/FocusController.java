package unnamed;

/** Moves focus between focusables. */
public interface FocusController {
    /** Moves focus to the next (1) or previous (2) focusable; wrap goes round at the ends. */
    boolean moveFocus(int direction, boolean wrap);
}
