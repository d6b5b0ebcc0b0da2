/*
 * Static logging helpers only. The private constructor prevents instances, and unexpectedCase logs
 * a fixed message at error level.
 */
package unnamed;

import android.util.Log;

/** Logs states that should not happen. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void fail(String message) {
        Log.e("ErrorLogger", message);
    }

    public static void unexpectedCase() {
        fail("unexpected case");
    }
}
