package unnamed

import android.os.Trace

/** Splitting of selected text, velocity packing and the system trace calls. */
object TextSplitter {
    /** The queries in [text]: its lines and comma-separated pieces, trimmed, blanks dropped. */
    @JvmStatic
    fun split(text: String): List<String> =
        text.split('\n', ',', '、').map { it.trim() }.filter { it.isNotEmpty() }

    @JvmStatic
    fun velocity(x: Float, y: Float): Velocity =
        Velocity((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))

    @JvmStatic
    fun isEnabled(): Boolean = Trace.isEnabled()

    @JvmStatic
    fun beginSection(name: String) = Trace.beginSection(name)
}
