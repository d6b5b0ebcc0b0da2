package unnamed

/** Iterates the lines of [text]. */
class LineIterator(text: String) : Iterator<String> by text.lineSequence().iterator()
