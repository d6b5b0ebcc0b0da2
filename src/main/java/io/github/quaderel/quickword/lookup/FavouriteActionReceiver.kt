/*
 * Saves a word to the word lists off the main thread. goAsync keeps the broadcast open, a
 * coroutine on Dispatchers.IO looks the word up and writes the row, and finish releases the
 * broadcast afterwards.
 */
package io.github.quaderel.quickword.lookup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.DictionaryDatabase

/**
 * Handles the notification's Favourite action (`example.quickword.action.FAVOURITE`): keeps the
 * word in extra `example.quickword.extra.WORD` in the word lists, with the reading and senses of
 * its dictionary entry, so that a later word-list look-up finds it.
 */
class FavouriteActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val word = intent.getStringExtra("example.quickword.extra.WORD") ?: return
        // The application context outlives this receiver call, and the coroutine uses it after
        // onReceive has returned.
        val appContext = context.applicationContext
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // use closes the database after the write. Only the first entry is used, so a word
                // with no entry adds nothing. Senses join with "; ", as in "cherry blossom; cherry
                // tree".
                DictionaryDatabase(appContext).use { db ->
                    db.lookup(word).firstOrNull()?.let { entry ->
                        db.addToWordList(word, entry.reading, entry.senses.joinToString("; ") { it.text })
                    }
                }
            } finally {
                // Runs in finally, so the broadcast is released even when the look-up or the
                // insert throws.
                pendingResult.finish()
            }
        }
    }
}
