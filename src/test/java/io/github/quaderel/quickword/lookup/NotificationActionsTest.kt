/*
 * Most tests look a word up through ProcessTextActivity, tap one action of the notification it
 * posts and check what the action produced. The result is a second notification, a saved word-list
 * row, a started MainActivity or a share chooser. The last test runs PageLoadCoroutine directly
 * against a database that opens but cannot be read, and checks the cleanup done on failure. The
 * helpers idle the main looper by hand while polling, because work posted to it runs only then.
 */
package io.github.quaderel.quickword.lookup

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Looper
import android.widget.TextView
import io.github.quaderel.quickword.MainActivity
import io.github.quaderel.quickword.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import unnamed.CoroutineBuilders
import unnamed.PageLoadCoroutine
import unnamed.WordRepository

@RunWith(RobolectricTestRunner::class)
class NotificationActionsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)

    /** Idles the main looper until [value] gives non-null, for up to five seconds. */
    private fun <T : Any> await(value: () -> T?): T {
        // Each round idles the looper before checking, so work a tap posted runs first; a null
        // result sleeps 50 ms and tries again.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** Looks [text] up through ProcessTextActivity, taps the action [title] of the notification it posts and returns that notification. */
    private fun lookUpAndTap(text: String, title: String): Notification {
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, text)
        Robolectric.buildActivity(ProcessTextActivity::class.java, intent).setup()
        val posted = await { shadowOf(nm).allNotifications.firstOrNull() }
        // single fails the test unless exactly one action carries the title; send fires its
        // PendingIntent as a tap would.
        posted.actions.single { it.title.toString() == title }.actionIntent.send()
        return posted
    }

    @Test
    fun thesaurusPostsTheRelatedWords() {
        val posted = lookUpAndTap("本", "Thesaurus")
        // Compared by reference, so the tapped notification never satisfies the wait, even while
        // it is still listed first.
        val next = await { shadowOf(nm).allNotifications.firstOrNull()?.takeIf { it !== posted } }
        assertEquals(app.getString(R.string.thesaurus_title, "本"), next.extras.getCharSequence(Notification.EXTRA_TITLE))
        assertEquals("雑誌 · 図書館", next.extras.getCharSequence(Notification.EXTRA_TEXT))
    }

    @Test
    fun favouriteKeepsTheWordInTheWordLists() {
        // Checked first, so the row found later can only have come from the tap.
        assertNull(WordRepository(app).query("猫"))
        lookUpAndTap("猫", "Favourite")
        // Polled, because the row need not exist as soon as the tap returns.
        val kept = await { WordRepository(app).query("猫") }
        assertEquals("ねこ", kept.pronunciation)
        assertEquals("cat", kept.definition)
    }

    @Test
    fun openShowsTheWordInMainActivity() {
        lookUpAndTap("犬", "Open")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        val view = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        // The entry text arrives after setup, so the test waits for the definition before checking
        // the first line.
        await { view.text.takeIf { it.contains("dog") } }
        assertTrue(view.text.startsWith("犬"))
    }

    @Test
    fun shareCarriesTheWordAndText() {
        val posted = lookUpAndTap("積ん読", "Share")
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("積ん読", shared.getStringExtra(Intent.EXTRA_SUBJECT))
        // The shared text is the word, a blank line, then the notification's expanded text.
        assertEquals("積ん読\n\n" + posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun failedFetchClosesTheSourceAndFinishesTheBroadcast() {
        // A database of the current version without the dictionary table: it opens, the fetch throws.
        val file = app.getDatabasePath("quickword.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { it.version = 1 }
        // Built by hand with empty arguments; only its future is inspected afterwards.
        val result = BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0)
        assertThrows(SQLiteException::class.java) {
            // The SQLiteException from the failed fetch escapes runBlocking, which is how
            // assertThrows sees it.
            runBlocking { CoroutineBuilders.launch(this, null, PageLoadCoroutine(app, "本", result, null), 3) }
        }
        // The broadcast result is finished even though the fetch failed.
        assertTrue(shadowOf(result).future.isDone)
        // Lists every SQLiteDatabase still open in the process; none may point at the test's file.
        val open = ReflectionHelpers.callStaticMethod<List<SQLiteDatabase>>(SQLiteDatabase::class.java, "getActiveDatabases")
        assertTrue(open.none { it.path == file.path && it.isOpen })
    }
}
