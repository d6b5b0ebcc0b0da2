/*
 * Each search opens a fresh DictionaryDatabase, which use closes even when a lookup throws.
 * flatMap concatenates each query's entries, so a query with no hits adds nothing.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Looks queries up in the dictionary. */
class WordSearcher(private val context: Context) {
    /** The dictionary entries of every query, in query order; the look-up runs on the IO dispatcher. */
    suspend fun search(queries: List<String>): List<DictionaryEntry> = withContext(Dispatchers.IO) {
        DictionaryDatabase(context).use { db -> queries.flatMap { db.lookup(it) } }
    }
}
