package unnamed

/** Splitting of selected text. */
object TextSplitter {
    /** The queries in [text]: its lines and comma-separated pieces, trimmed, blanks dropped. */
    @JvmStatic
    fun split(text: String): List<String> =
        text.split('\n', ',', '、').map { it.trim() }.filter { it.isNotEmpty() }
}
