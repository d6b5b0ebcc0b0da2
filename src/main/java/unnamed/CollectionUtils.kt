package unnamed

/** Collection helpers for Java callers. */
object CollectionUtils {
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
