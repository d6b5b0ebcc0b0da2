/*
 * start turns system properties into the incoming intent and has Robolectric create
 * ProcessTextActivity with it. awaitAnswer then idles the main looper until a notification or a
 * started activity appears, and prints it through printNotification or printActivity. A tap fires
 * the chosen action's PendingIntent and calls awaitAnswer again with the notification already
 * seen. That notification is compared by reference, so only a newly posted one counts. Every step
 * reads the same two Robolectric shadows, of the application and of its NotificationManager.
 */
package io.github.quaderel.quickword

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import io.github.quaderel.quickword.lookup.ProcessTextActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app on its host, Robolectric's Android, and does the system's part: it delivers the
 * intent of a text selection (-Daction=process, the default) or a share (-Daction=send) with the
 * text of -Dtext, prints what the user would see, and with -Dtap=<action title> taps that action
 * of the notification and prints what the tap brings. Not a test: its name keeps it out of
 * `mvn test`; README gives the commands that run it.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)

    @Test
    fun start() {
        // Any action value other than send, including none, takes the process-text path.
        val send = System.getProperty("action") == "send"
        // The extra key follows the action, and a missing -Dtext delivers an empty string rather
        // than null.
        val intent = Intent(app, ProcessTextActivity::class.java)
            .setAction(if (send) Intent.ACTION_SEND else Intent.ACTION_PROCESS_TEXT)
            .setType("text/plain")
            .putExtra(if (send) Intent.EXTRA_TEXT else Intent.EXTRA_PROCESS_TEXT, System.getProperty("text", ""))
        Robolectric.buildActivity(ProcessTextActivity::class.java, intent).setup()
        // Null means an activity started or nothing appeared, so there is no notification to tap.
        val posted = awaitAnswer(null) ?: return
        val title = System.getProperty("tap") ?: return
        val action = posted.actions?.firstOrNull { it.title.toString() == title }
        if (action == null) {
            println("No action titled \"$title\"")
            return
        }
        println("Tapped: $title")
        action.actionIntent.send()
        awaitAnswer(posted)
    }

    /** Runs the main looper until a notification other than [previous] is posted or an activity starts, and prints it. */
    private fun awaitAnswer(previous: Notification?): Notification? {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            // An activity start is checked before notifications and ends the wait with null, since
            // no action can be tapped after it.
            shadowOf(app).nextStartedActivity?.let { printActivity(it); return null }
            val posted = shadowOf(nm).allNotifications.lastOrNull()
            if (posted != null && posted !== previous) {
                printNotification(posted)
                return posted
            }
            // About five seconds in all: 100 rounds with a 50 ms pause each.
            Thread.sleep(50)
        }
        println("Nothing is shown")
        return null
    }

    private fun printNotification(n: Notification) {
        val extras = n.extras
        println("Notification: ${extras.getCharSequence(Notification.EXTRA_TITLE)}")
        println("  text: ${extras.getCharSequence(Notification.EXTRA_TEXT)}")
        println("  expanded: ${extras.getCharSequence(Notification.EXTRA_BIG_TEXT)}")
        println("  actions: ${n.actions.orEmpty().joinToString { it.title }}")
    }

    private fun printActivity(intent: Intent) {
        if (intent.action == Intent.ACTION_CHOOSER) {
            val shared = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            println("Share chooser: ${shared.getStringExtra(Intent.EXTRA_SUBJECT)}")
            println("  text: ${shared.getStringExtra(Intent.EXTRA_TEXT)}")
            return
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // A fixed two seconds of idling (40 rounds of 50 ms) lets MainActivity fill its view; no
        // condition stops it earlier.
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val view = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
        println("MainActivity shows:")
        // Throws ClassCastException if the content view's first child is not a TextView.
        println((view as TextView).text)
    }
}
