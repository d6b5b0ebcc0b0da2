/*
 * Keeps the trie's root node, from which every known sequence is reached.
 */
package unnamed;

/** An emoji trie: the sequences the app knows, keyed by code point from the root. */
public final class EmojiRepository {
    public final EmojiNode root;

    public EmojiRepository(EmojiNode root) {
        this.root = root;
    }
}
