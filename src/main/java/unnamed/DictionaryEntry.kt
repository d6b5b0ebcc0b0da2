package unnamed

/** One dictionary entry: a word, its reading, its senses and its related words ([labels]). */
class DictionaryEntry(val word: String, val reading: String, val senses: List<Sense>, @JvmField val labels: List<String>)

/** One sense of a dictionary entry: its English gloss. */
class Sense(val text: String)
