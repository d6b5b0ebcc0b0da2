/*
 * Wraps one SQLite file through SQLiteOpenHelper. The helper opens the file lazily on the first
 * readableDatabase or writableDatabase use, and runs onCreate only when the file does not yet
 * exist. onCreate builds three tables and fills entries and word_list from tab-separated assets.
 * lookup and wordListEntry read with bound parameters, matching either the written form or the
 * reading. addToHistory and addToWordList append rows. Being Closeable, it works with use, which
 * closes the helper.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.Closeable

/**
 * The app's SQLite store: the dictionary, the look-up history and the word lists. On create it
 * loads the shipped data from the assets: dictionary.tsv (word, reading, senses, related words;
 * senses and related words separated by `|`) and wordlists.tsv (kanji, pronunciation, definition).
 */
class DictionaryDatabase(private val context: Context) :
    SQLiteOpenHelper(context, "quickword.db", null, 1), Closeable {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE entries (id INTEGER PRIMARY KEY, word TEXT NOT NULL, reading TEXT NOT NULL, senses TEXT NOT NULL, related TEXT NOT NULL)")
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, word TEXT NOT NULL, time INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE word_list (id INTEGER PRIMARY KEY, kanji TEXT NOT NULL, pronunciation TEXT NOT NULL, definition TEXT NOT NULL)")
        // The assets are read only when the database is first created. Each line's tab fields must
        // follow the order of the placeholders.
        load(db, "dictionary.tsv", "INSERT INTO entries (word, reading, senses, related) VALUES (?, ?, ?, ?)")
        load(db, "wordlists.tsv", "INSERT INTO word_list (kanji, pronunciation, definition) VALUES (?, ?, ?)")
    }

    /**
     * Upgrades do nothing, so an existing database keeps its tables exactly as first created.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** Inserts each line of the tab-separated [asset] with [sql]. */
    private fun load(db: SQLiteDatabase, asset: String, sql: String) {
        // Blank lines are skipped. A line with the wrong number of tab fields makes execSQL throw,
        // either through too many bind arguments or through a NOT NULL column left empty. useLines
        // closes the asset stream afterwards.
        context.assets.open(asset).bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() }.forEach { db.execSQL(sql, it.split('\t').toTypedArray()) }
        }
    }

    /** The entries whose word or reading equals [word], in data order. */
    fun lookup(word: String): List<DictionaryEntry> =
        readableDatabase.rawQuery("SELECT word, reading, senses, related FROM entries WHERE word = ? OR reading = ? ORDER BY id", arrayOf(word, word)).use { c ->
            buildList {
                // Each matching row gives exactly one entry, even when both its word and its
                // reading equal the query. use closes the cursor.
                while (c.moveToNext()) {
                    // Empty pieces are dropped: "a|b" gives [a, b] and "" gives an empty list.
                    // Senses are not filtered, so an empty senses column gives one Sense with
                    // empty text.
                    val related = c.getString(3).split('|').filter { it.isNotEmpty() }
                    add(DictionaryEntry(c.getString(0), c.getString(1), c.getString(2).split('|').map(::Sense), related))
                }
            }
        }

    /** Records a looked-up [word] in the history. */
    fun addToHistory(word: String) {
        // Time is the wall-clock milliseconds at the moment of insertion.
        writableDatabase.execSQL("INSERT INTO history (word, time) VALUES (?, ?)", arrayOf<Any>(word, System.currentTimeMillis()))
    }

    /** The first word-list row whose kanji or pronunciation equals [query], or null. */
    fun wordListEntry(query: String): WordListEntry? =
        readableDatabase.rawQuery("SELECT kanji, pronunciation, definition FROM word_list WHERE kanji = ? OR pronunciation = ? ORDER BY id LIMIT 1", arrayOf(query, query)).use { c ->
            if (c.moveToFirst()) WordListEntry(c.getString(0), c.getString(1), c.getString(2)) else null
        }

    /** Adds a row to the word lists. */
    fun addToWordList(kanji: String, pronunciation: String, definition: String) {
        // Rows are appended with no uniqueness check, so adding a word twice gives two rows, and
        // wordListEntry returns the one with the lower id.
        writableDatabase.execSQL("INSERT INTO word_list (kanji, pronunciation, definition) VALUES (?, ?, ?)", arrayOf(kanji, pronunciation, definition))
    }
}
