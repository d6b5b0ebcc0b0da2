/*
 * Trie node whose SparseArray keys the children by int code point. entry stays null where no
 * sequence ends.
 */
package unnamed;

import android.util.SparseArray;

/** A node of the emoji trie: its children by code point, and the entry of a sequence ending here. */
public final class EmojiNode {
    public final SparseArray<EmojiNode> children = new SparseArray<>();
    public EmojiEntry entry;
}
