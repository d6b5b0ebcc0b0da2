package unnamed

import android.content.Context

/** A word-list row: the word, its pronunciation (may be empty) and its definition. */
class WordListEntry(val kanji: String, val pronunciation: String, val definition: String)

/** The word lists kept in the app's database. */
class WordRepository(private val context: Context) {
    /** The word-list row whose kanji or pronunciation equals [query], or null. */
    fun query(query: String): WordListEntry? = DictionaryDatabase(context).use { it.wordListEntry(query) }
}
