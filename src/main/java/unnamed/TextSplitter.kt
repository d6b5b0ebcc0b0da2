package unnamed

/** Splitting of selected text and velocity packing. */
object TextSplitter {
    /** The queries in [text]: its lines and comma-separated pieces, trimmed, blanks dropped. */
    @JvmStatic
    fun split(text: String): List<String> =
        text.split('\n', ',', '、').map { it.trim() }.filter { it.isNotEmpty() }

    @JvmStatic
    fun velocity(x: Float, y: Float): Velocity =
        Velocity((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))
}
