package unnamed

/**
 * Post-fling handling for nested scrolling: unless [delegate] is already flinging, it
 * flings with the available velocity. Returns the available velocity minus what the
 * fling left over, or zero when disabled.
 */
class NestedFlingConsumer(
    val delegate: FlingBehavior,
    var enabled: Boolean,
) {
    /**
     * Example: available 100 and a fling that leaves 30 returns 70. While already flinging,
     * remaining is zero, so the whole available velocity counts as consumed.
     */
    suspend fun consumeFling(consumed: Velocity, available: Velocity): Velocity {
        if (!enabled) return Velocity(0L)

        val remaining = if (!delegate.isFlinging) {
            delegate.performFling(available)
        } else {
            Velocity(0L)
        }
        return available - remaining
    }
}
