package libs

import kotlinx.serialization.Serializable

/**
 * A platform-free colour, given as a hex string ("RRGGBB" or "AARRGGBB", with or without "#"),
 * with its channels as fractions from 0 to 1. An unreadable string gives opaque black.
 */
@Serializable
class Color(val hex: String) {
    private val argb: Long
        get() {
            val digits = hex.removePrefix("#")
            return when (digits.length) {
                6 -> digits.toLongOrNull(16)?.let { it or 0xFF000000L }
                8 -> digits.toLongOrNull(16)
                else -> null
            } ?: 0xFF000000L
        }

    val alpha: Float get() = ((argb shr 24) and 0xFF) / 255f
    val red: Float get() = ((argb shr 16) and 0xFF) / 255f
    val green: Float get() = ((argb shr 8) and 0xFF) / 255f
    val blue: Float get() = (argb and 0xFF) / 255f

    override fun equals(other: Any?): Boolean = other is Color && other.argb == argb

    override fun hashCode(): Int = argb.hashCode()

    override fun toString(): String = hex
}
