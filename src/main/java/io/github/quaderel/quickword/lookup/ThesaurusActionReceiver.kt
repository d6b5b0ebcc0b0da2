/*
 * Turns the Thesaurus broadcast into a coroutine. onReceive returns straight away, and the
 * PendingResult from goAsync travels inside PageLoadCoroutine.
 */
package io.github.quaderel.quickword.lookup

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import unnamed.CoroutineBuilders
import unnamed.PageLoadCoroutine

/**
 * Handles the notification's Thesaurus action (`example.quickword.action.THESAURUS`): shows the
 * related words of the word in extra `example.quickword.extra.WORD` in a new notification.
 */
class ThesaurusActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without the word extra is dropped before goAsync is called, so no pending
        // result is opened for it.
        val word = intent.getStringExtra("example.quickword.extra.WORD") ?: return
        // Branch 3 fetches the entries on the IO dispatcher, notifies back on the main thread and
        // finishes the broadcast that goAsync keeps pending.
        val coroutine = PageLoadCoroutine(context, word, goAsync(), null)
        // Mask 3 has bit 1 set, so CoroutineBuilders.launch ignores the null context and uses
        // EmptyCoroutineContext on top of the main scope.
        CoroutineBuilders.launch(CoroutineScope(Dispatchers.Main), null, coroutine, 3)
    }
}
