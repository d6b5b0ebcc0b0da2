package unnamed;

/** The keyboard actions of a text field; handleImeAction needs them set. */
public final class KeyboardActionSet {
}
