package unnamed

/** A 2-D velocity in pixels per second, packed like an offset: x float bits high, y low. */
@JvmInline
value class Velocity(val packedValue: Long) {
    val x: Float get() = Float.fromBits((packedValue shr 32).toInt())

    val y: Float get() = Float.fromBits((packedValue and 0xffffffffL).toInt())

    operator fun minus(other: Velocity): Velocity = TextSplitter.velocity(x - other.x, y - other.y)
}

/** The caller's fling: [performFling] flings with a velocity and returns the velocity left over. */
interface FlingBehavior {
    val isFlinging: Boolean

    suspend fun performFling(initialVelocity: Velocity): Velocity
}
