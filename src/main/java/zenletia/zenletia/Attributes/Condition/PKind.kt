/*
 * Models precipitation kind as a sealed hierarchy: Snow, Mixed, UNDEFINED, and Rain carrying an
 * RKind. It supplies a ranking, a reduction to SimplePKind, and value equality across both objects
 * and Rain instances.
 */
package zenletia.zenletia.Attributes.Condition

import kotlinx.serialization.Serializable

@Serializable
sealed class PKind {

    /**
     * Ranks Mixed 20, Snow 10, hail 3, sleet 2, other rain 1, and anything else 0.
     */
    val priority: Int
        get() = when (this) {
            is Rain -> when (this.kind) {
                RKind.HAIL -> 3
                RKind.SLEET -> 2
                else -> 1
            }
            is Snow -> 10
            is Mixed -> 20
            else -> 0
        }


    fun simplify(): SimplePKind = when (this) {
        is Rain -> when (this.kind) {
            RKind.NORMAL -> SimplePKind.RAIN
            RKind.MIXED -> SimplePKind.PRECIPITATION
            RKind.SLEET -> SimplePKind.SLEET
            RKind.HAIL -> SimplePKind.HAIL
        }
        is Snow -> SimplePKind.SNOW
        else -> SimplePKind.PRECIPITATION
    }
    /**
     * True for every kind except Snow, including Mixed and UNDEFINED.
     */
    val isRain
        get() = this !is Snow

    val isSnow
        get() = this is Snow

    val isMixed
        get() = this is Mixed || this is Rain && this.kind == RKind.MIXED

    /**
     * Two Rain values are equal when their kinds match. `kind` is a var, so changing it after
     * insertion alters equality and the hash inside sets and maps.
     */
    override fun equals(other: Any?) = other != null && this::class == other::class && (
            this !is Rain
                    || other is Rain && this.kind == other.kind
            )

    override fun hashCode() = this::class.hashCode() * 31 + ((this as? Rain)?.kind?.hashCode() ?: 0)

    infix fun similarTo(otherKind: PKind) = this.isRain == otherKind.isRain

    /**
     * Holds only for two Rain values with the same kind.
     */
    infix fun sameAs(otherKind: PKind) = this similarTo otherKind && this is Rain && otherKind is Rain &&
            this.kind == otherKind.kind


    @Serializable
    data object Snow : PKind()
    @Serializable
    class Rain(
        var kind: RKind
    ) : PKind()
    @Serializable
    data object Mixed : PKind()
    @Serializable
    data object UNDEFINED : PKind()

    companion object {
        /**
         * Both getters build a new list on each access, and UNDEFINED is left out.
         */
        val kinds: List<PKind> get() = allKinds
        val allKinds: List<PKind> get() = listOf(
            Mixed,
            Rain(RKind.HAIL),
            Rain(RKind.NORMAL),
            Rain(RKind.SLEET),
            Snow
        )
    }

}
