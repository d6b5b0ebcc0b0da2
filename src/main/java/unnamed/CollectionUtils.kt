package unnamed

/** List helpers for Java callers. */
object ListUtils {
    /** Adds every one of [items] to [list]. */
    @JvmStatic
    fun <T> addAll(list: MutableCollection<in T>, items: Iterable<T>): Boolean = list.addAll(items)
}

/** Collection helpers for Java callers. */
object CollectionUtils {
    /** The elements of [set] as a list, in iteration order. */
    @JvmStatic
    fun <T> toList(set: Iterable<T>): List<T> = set.toList()

    /** Kotlin's joinToString; a null [prefix], [postfix] or [transform] means none. [mask] is Kotlin's defaults mask: the nulls already say which arguments were left out. */
    @JvmStatic
    fun <T> joinToString(
        list: Iterable<T>,
        separator: CharSequence,
        prefix: CharSequence?,
        postfix: CharSequence?,
        transform: ((T) -> CharSequence)?,
        @Suppress("UNUSED_PARAMETER") mask: Int,
    ): String = list.joinToString(separator, prefix ?: "", postfix ?: "", transform = transform)
}
