/*
 * Searches a fixed in-memory list in order, so the first entry whose kanji or pronunciation
 * matches wins.
 */
package unnamed

/** The built-in word list, tried when neither the dictionary nor the word lists know a query. */
class FallbackWordList {
    /** The entry whose kanji or pronunciation equals [query], or null. */
    fun query(query: String): WordListEntry? = WORDS.firstOrNull { it.kanji == query || it.pronunciation == query }

    private companion object {
        /**
         * Matching is exact string equality. The list is built once, when the companion object
         * initialises.
         */
        val WORDS = listOf(
            WordListEntry("花火", "はなび", "fireworks"),
            WordListEntry("桜", "さくら", "cherry blossom; cherry tree"),
            WordListEntry("森", "もり", "forest; woods"),
            WordListEntry("海", "うみ", "sea; ocean"),
            WordListEntry("空", "そら", "sky"),
        )
    }
}
