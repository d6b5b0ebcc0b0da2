/*
 * Shows the requested word at once, then, when the search returns, replaces it with the word
 * followed by each entry's header line and senses.
 */
package io.github.quaderel.quickword

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.WordSearcher

/** The main screen: the word handed in extra `example.quickword.extra.WORD`, with its dictionary entries. */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = TextView(this)
        setContentView(view)
        // Without the extra the screen stays blank. A search launched below runs in
        // lifecycleScope, which BaseActivity cancels in onDestroy.
        val word = intent.getStringExtra("example.quickword.extra.WORD") ?: return
        view.text = word
        lifecycleScope.launch {
            val entries = WordSearcher(applicationContext).search(listOf(word))
            // Example: an entry 花火, はなび with sense fireworks gives "花火\n\n花火 · はなび\nfireworks".
            // With no entries the prefix alone remains, and trimEnd leaves just the word.
            view.text = entries.joinToString("\n\n", "$word\n\n") { entry ->
                "${entry.word} · ${entry.reading}\n" + entry.senses.joinToString("\n") { it.text }
            }.trimEnd()
        }
    }
}
