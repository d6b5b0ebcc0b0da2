/*
 * Starts ProcessTextActivity with a process-text intent and checks what each kind of lookup leaves
 * behind. The cases are a dictionary hit, a word-list hit with or without pronunciation, no match,
 * blank text and disabled notifications. lookUp reduces the single posted notification to three
 * strings: title, expanded text and comma-joined action titles. Each test can then compare one
 * list.
 */
package io.github.quaderel.quickword.lookup

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import io.github.quaderel.quickword.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.DictionaryDatabase

@RunWith(RobolectricTestRunner::class)
class ProcessTextActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)

    private fun start(text: String) = Robolectric.buildActivity(
        ProcessTextActivity::class.java,
        Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, text),
    ).setup().get()

    /** Runs the main looper until [done] holds, for at most five seconds. */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Looks [text] up, checks that the activity then closes and returns the one notification posted: title, expanded text and action titles. */
    private fun lookUp(text: String): List<String> {
        val activity = start(text)
        idleUntil { activity.isFinishing }
        // idleUntil returns silently at its deadline, so this assertion is what fails a lookup
        // that never closes the activity.
        assertTrue(activity.isFinishing)
        // single fails if the lookup posted no notification or more than one.
        val n = shadowOf(nm).allNotifications.single()
        return listOf(
            n.extras.getCharSequence(Notification.EXTRA_TITLE).toString(),
            n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString(),
            n.actions.joinToString { it.title },
        )
    }

    @Test
    fun dictionaryHitPostsEntryWithActionsAndRecordsHistory() {
        // Definitions fill the expanded text one per line, and the title joins word and reading
        // with a middle dot.
        assertEquals(
            listOf("食べる · たべる", "to eat\nto live on (e.g. a salary)", "Thesaurus, Open, Favourite"),
            lookUp("食べる"),
        )
        // The collapsed text shows only the first definition.
        assertEquals("to eat", shadowOf(nm).allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Reads the first row of the history table through SQL to confirm the lookup was recorded.
        val history = DictionaryDatabase(app).use { db ->
            db.readableDatabase.rawQuery("SELECT word FROM history", null).use { it.moveToFirst(); it.getString(0) }
        }
        assertEquals("食べる", history)
    }

    @Test
    fun wordListHitDropsEmptyPronunciation() {
        // This row's pronunciation is empty, so no line follows the found-in marker. Word-list
        // hits offer Open and Share instead of Thesaurus and Favourite.
        assertEquals(listOf("Word card: ありがとう", "thank you\n\nFound in word lists", "Open, Share"), lookUp("ありがとう"))
    }

    @Test
    fun fallbackHitShowsPronunciation() {
        // A non-empty pronunciation adds its own line after the marker.
        assertEquals(listOf("Word card: 花火", "fireworks\n\nFound in word lists\nはなび", "Open, Share"), lookUp("花火"))
    }

    @Test
    fun noMatchPostsNoMatchNotification() {
        // With no match, the title is the raw text and the body quotes it.
        assertEquals(listOf("xyzzy", "No dictionary matches for \"xyzzy\"", "Open, Share"), lookUp("xyzzy"))
    }

    @Test
    fun emptyTextFinishesAtOnce() {
        // Only whitespace and a newline: one idle is enough for the activity to finish, and
        // nothing is posted.
        val activity = start(" \n ")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
    }

    @Test
    fun notificationsOffOpensWordInMainActivity() {
        shadowOf(nm).setNotificationsEnabled(false)
        // With notifications disabled, the activity is already finishing when setup returns, and
        // it starts MainActivity instead.
        assertTrue(start("猫").isFinishing)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        val view = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        idleUntil { view.text.contains("ねこ") }
        // The view shows the query, a blank line, then the title line and the definition.
        assertEquals("猫\n\n猫 · ねこ\ncat", view.text.toString())
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
    }
}
