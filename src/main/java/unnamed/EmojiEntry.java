/*
 * Holds one emoji's metadata table and a flags field that glyph checks fill in. defaultEmoji and
 * metadata are fixed at construction, while flags stays writable.
 */
package unnamed;

/** An emoji sequence: its metadata, its flags, and whether one code point alone shows it as emoji. */
public final class EmojiEntry {
    /** Bits 1 and 2 cache whether the paint has a glyph (1 = none, 2 = available); bit 4 is kept. */
    public int flags;
    public final boolean defaultEmoji;
    private final MetadataTable metadata;

    public EmojiEntry(MetadataTable metadata, boolean defaultEmoji) {
        this.metadata = metadata;
        this.defaultEmoji = defaultEmoji;
    }

    public MetadataTable metadata() {
        return metadata;
    }
}
