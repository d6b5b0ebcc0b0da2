/*
 * Tracks one walk through an emoji trie. reset returns to the root with depth 0, and the other
 * public fields are written by the code walking the trie.
 */
package unnamed;

/** The state of a walk through the emoji trie: 2 while a sequence is being extended, 1 for no match. */
public final class EmojiMatcher {
    private final EmojiNode root;
    public int state;
    public EmojiNode current;
    public int depth;
    public EmojiNode matched;
    public int lastCodePoint;

    public EmojiMatcher(EmojiNode root) {
        this.root = root;
        reset();
    }

    /** Goes back to the root in the "no match" state. */
    public void reset() {
        state = 1;
        current = root;
        depth = 0;
    }

    /** A one-code-point match counts after U+FE0F or when its entry is emoji by default. */
    public boolean isCompleteMatch() {
        // Reads current.entry, so it needs a node where a sequence ends. A node without an entry,
        // such as the root, throws NullPointerException.
        return lastCodePoint == 0xFE0F || current.entry.defaultEmoji;
    }
}
