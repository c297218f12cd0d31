package zenletia.zenletia.Attributes.Air

import Attributes.Air.Gust

import Props.Levels.WIntensity

import kotlinx.serialization.Serializable

/**
 * What the air does besides the sky's condition: it moves (wind, with an optional gust) or it
 * carries moisture.
 */
@Serializable
sealed class Air {
    /**
     * The wind's intensity; null for a moisture.
     */
    open val movement: WIntensity? get() = null

    /**
     * The moisture's feeling; null for a movement.
     */
    open val moisture: Feeling? get() = null

    /**
     * Orders airs of one kind by strength: the intensity's or feeling's position in its scale.
     */
    abstract val priority: Int

    abstract fun isNoteworthy(): Boolean

    /**
     * Equality and hashCode use the intensity alone, so a gust never tells two movements apart;
     * the gust is mutable so that counters can raise it.
     */
    @Serializable
    class Movement(val intensity: WIntensity, var gust: Gust? = null) : Air() {
        override val movement: WIntensity get() = intensity

        override val priority: Int get() = intensity.ordinal

        /**
         * Strict: only WIND and stronger.
         */
        override fun isNoteworthy(): Boolean = intensity.isNoteworthy()

        override fun equals(other: Any?): Boolean = other is Movement && other.intensity == intensity

        override fun hashCode(): Int = intensity.hashCode()
    }

    /**
     * Equality and hashCode use the feeling alone.
     */
    @Serializable
    class Moisture(val feeling: Feeling) : Air() {
        override val moisture: Feeling get() = feeling

        override val priority: Int get() = feeling.ordinal

        /**
         * Strict: only HUMID and HEAVY.
         */
        override fun isNoteworthy(): Boolean = feeling.isNoteworthy()

        override fun equals(other: Any?): Boolean = other is Moisture && other.feeling == feeling

        override fun hashCode(): Int = feeling.hashCode()
    }
}
