/*
 * Prepares the single look-up notification slot. dismissNotification registers channel lookup,
 * named after the app's name resource, and then cancels notification id 1.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import io.github.quaderel.quickword.R

/** Prepares the look-up notifications. */
class Notifier(private val context: Context) {
    /** Makes sure channel `lookup` exists (creating an existing channel keeps it) and cancels the previous notification (id 1). */
    fun dismissNotification() {
        val nm = context.getSystemService(NotificationManager::class.java)
        // On API 26 and later a notification must be posted to an existing channel, so this runs
        // before anything is shown.
        nm.createNotificationChannel(NotificationChannel("lookup", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        nm.cancel(1)
    }
}
