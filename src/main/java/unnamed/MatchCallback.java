/*
 * onMatch is called for each sequence found and can stop the walk, and result supplies what the
 * walk returns.
 */
package unnamed;

/** Receives the emoji sequences found in a text, and gives the result of the walk. */
public interface MatchCallback {
    /** Handles text[start, end) matching entry; false stops the walk. */
    boolean onMatch(CharSequence text, int start, int end, EmojiEntry entry);

    Object result();
}
