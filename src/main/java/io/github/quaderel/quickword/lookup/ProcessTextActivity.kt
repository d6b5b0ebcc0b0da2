/*
 * Looks up text that another app selected or shared and shows the result as a notification instead
 * of a screen. onCreate reads the text from a PROCESS_TEXT or SEND intent and splits it into
 * queries. If notifications are off or the "lookup" channel is blocked, it opens MainActivity with
 * the first query. Otherwise it runs lookupAndNotify in lifecycleScope, which tries WordSearcher,
 * then WordRepository, then FallbackWordList. The first stage that yields a result posts the only
 * notification; if none does, a no-match notification is posted. Every exit path of onCreate calls
 * finish, either at once or after the lookup returns.
 */
package io.github.quaderel.quickword.lookup

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import io.github.quaderel.quickword.MainActivity
import io.github.quaderel.quickword.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseActivity
import unnamed.DictionaryDatabase
import unnamed.FallbackWordList
import unnamed.ServiceContainer
import unnamed.TextSplitter
import unnamed.WordRepository
import unnamed.WordSearcher

class ProcessTextActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only these two actions carry text. Any other action yields null, which reaches the
        // splitter as an empty string.
        val text = when (intent.action) {
            Intent.ACTION_PROCESS_TEXT -> intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)
            Intent.ACTION_SEND -> intent.getCharSequenceExtra(Intent.EXTRA_TEXT)
            else -> null
        }?.toString()

        val queries = TextSplitter.split(text.orEmpty())

        // With no queries there is nothing to show, so the activity closes without any UI.
        if (queries.isEmpty()) {
            finish()
            return
        }

        val appCtx = applicationContext
        val svcs = ServiceContainer(appCtx, 10)
        val nm = applicationContext.getSystemService(NotificationManager::class.java)
        // A missing "lookup" channel gives null importance, which is not IMPORTANCE_NONE, so then
        // only the app-wide switch decides.
        val importance = nm.getNotificationChannel("lookup")?.importance
        val canNotify = nm.areNotificationsEnabled() && importance != NotificationManager.IMPORTANCE_NONE

        if (!canNotify) {
            // Without notifications, open the word in the main screen instead
            startActivity(
                Intent(this, MainActivity::class.java)
                    .putExtra("example.quickword.extra.WORD", queries.first())
            )
            finish()
            return
        }

        val searcher = WordSearcher(applicationContext)
        // The lookup runs in lifecycleScope, so it is cancelled if this activity is destroyed
        // first. Once the notification is posted, the activity closes.
        lifecycleScope.launch {
            lookupAndNotify(searcher, svcs, queries)
            finish()
        }
    }

    suspend fun lookupAndNotify(
        searcher: WordSearcher,
        svcs: ServiceContainer,
        queries: List<String>,
    ) {
        // The searcher gets every query, while the word-list fallbacks below use only the first
        // one.
        val entries = searcher.search(queries)

        if (entries.isNotEmpty()) {
            // use closes the database after the write. Only the first entry's word is added to
            // history, and the write runs on the IO dispatcher.
            DictionaryDatabase(applicationContext).use { db ->
                val word = entries.first().word
                withContext(Dispatchers.IO) { db.addToHistory(word) }
            }

            // Any earlier notification is dismissed before the new one is shown, in all three
            // branches.
            svcs.notifier.dismissNotification()
            val first = entries.first()
            val multiple = entries.size > 1

            // Up to two definition lines; with several entries each line names its entry
            val text = entries.flatMap { entry ->
                entry.senses.map { sense ->
                    if (multiple) "${entry.reading} · ${sense.text}" else sense.text
                }
            }.take(2).joinToString("\n")

            val word = first.word
            val reading = first.reading
            // The title is "word · reading" of the first entry. The fourth argument is true when
            // any entry carries labels, and only this branch passes true as the fifth.
            svcs.showNotification(
                word,
                "$word · $reading",
                text,
                entries.any { it.labels.isNotEmpty() },
                true,
            )
            return
        }

        val query = queries.first()
        val wordLists = WordRepository(applicationContext)
        // FallbackWordList is consulted only when the repository returns null for the query.
        var dbResult = withContext(Dispatchers.IO) { wordLists.query(query) }
        if (dbResult == null) {
            val fallback = FallbackWordList()
            dbResult = withContext(Dispatchers.IO) { fallback.query(query) }
        }

        if (dbResult != null) {
            svcs.notifier.dismissNotification()
            val context = svcs.context as Context
            val title = context.getString(R.string.notification_found_in_word_lists)
            // An empty pronunciation is dropped, so the body then ends with just the title line;
            // otherwise the pronunciation follows on its own line.
            val text = listOf(title, dbResult.pronunciation.takeIf { it.isNotEmpty() })
                .filterNotNull()
                .joinToString("\n")

            svcs.showNotification(
                dbResult.kanji,
                context.getString(R.string.card_received_notification, dbResult.kanji),
                "${dbResult.definition}\n\n$text",
                false,
                false,
            )
            return
        }

        svcs.notifier.dismissNotification()
        // With no match anywhere, the first query serves as both key and title of the
        // notification.
        val text = (svcs.context as Context).getString(R.string.notification_no_dict_matches, query)
        svcs.showNotification(query, query, text, false, false)
    }
}
