/*
 * The factory masks y's bits to the low 32 so sign extension of a negative y cannot overwrite x.
 * The getters shift or mask and reinterpret the bits, and minus unpacks both operands, subtracts
 * per axis and repacks.
 */
package unnamed

/** A 2-D velocity in pixels per second, packed like an offset: x float bits high, y low. */
@JvmInline
value class Velocity(val packedValue: Long) {
    val x: Float get() = Float.fromBits((packedValue shr 32).toInt())

    val y: Float get() = Float.fromBits((packedValue and 0xffffffffL).toInt())

    operator fun minus(other: Velocity): Velocity = Velocity(x - other.x, y - other.y)
}

/** Packs [x] and [y] into a Velocity. */
fun Velocity(x: Float, y: Float): Velocity =
    Velocity((x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL))

/** The caller's fling: [performFling] flings with a velocity and returns the velocity left over. */
interface FlingBehavior {
    val isFlinging: Boolean

    suspend fun performFling(initialVelocity: Velocity): Velocity
}
