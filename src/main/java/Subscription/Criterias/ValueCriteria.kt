/*
 * Models serializable value criteria: Equal pairs an Endpoint with an Estimate, and Either groups
 * nested criteria so they can form trees. An Estimate takes one of five shapes. getType,
 * getPrimaryValue and getSecondaryValue flatten it into an EstimateType and up to two Doubles, and
 * Estimate.from builds one back from those parts.
 */
package Subscription.Criterias

import Props.Endpoint
import kotlinx.serialization.Serializable

@Serializable
sealed class ValueCriteria{

    @Serializable
    class Equal(
        val endpoint : Endpoint,
        val estimate : Estimate,
    ) : ValueCriteria()

    @Serializable
    class Either(
        val criterias : List<ValueCriteria>
    ) : ValueCriteria(){
        /**
         * Copies the varargs into a List, so Either(a, b) and Either(listOf(a, b)) hold the same
         * criteria.
         */
        constructor(vararg criterias : ValueCriteria) : this(criterias.toList())
    }

    @Serializable
    sealed class Estimate{
        /**
         * Between reports its lower bound here and Undefined gives null, so the result is a
         * nullable Double.
         */
        fun getPrimaryValue() = when(this){
            is Above -> value
            is Below -> value
            is Between -> minValue
            is Exactly -> value
            is Undefined -> null
        }

        /**
         * Only Between has a second value, its upper bound.
         */
        fun getSecondaryValue() = when(this){
            is Above -> null
            is Below -> null
            is Between -> maxValue
            is Exactly -> null
            is Undefined -> null
        }

        fun getType() = when(this){
            is Above -> EstimateType.ABOVE
            is Below -> EstimateType.BELOW
            is Between -> EstimateType.BETWEEN
            is Exactly -> EstimateType.EXACTLY
            is Undefined -> EstimateType.UNDEFINED
        }

        @Serializable
        class Exactly(
            val value : Double
        ) : Estimate()

        @Serializable
        class Between(
            val minValue : Double, val maxValue : Double
        ) : Estimate()

        @Serializable
        class Above(
            val value : Double
        ) : Estimate()

        @Serializable
        class Below(
            val value : Double
        ) : Estimate()


        @Serializable
        data object Undefined : Estimate()

        companion object{
            /**
             * value2 is read only for BETWEEN. UNDEFINED ignores value1 as well.
             */
            fun from(type : EstimateType, value1 : Double, value2 :Double? = null) = when(type){
                EstimateType.ABOVE      -> Above(value1)
                EstimateType.BELOW      -> Below(value1)
                EstimateType.EXACTLY    -> Exactly(value1)
                // Without value2 the range spans one unit upward: from(BETWEEN, 5.0) gives
                // Between(5.0, 6.0).
                EstimateType.BETWEEN    -> if(value2 == null) Between(value1, value1 + 1) else Between(value1, value2)
                EstimateType.UNDEFINED  -> Undefined
            }
        }
    }

    /**
     * index follows declaration order, 0 through 4.
     */
    enum class EstimateType(val index : Int){
        ABOVE(0),
        BELOW(1),
        BETWEEN(2),
        EXACTLY(3),
        UNDEFINED(4);

        // UNDEFINED has no symbol
        val symbol : String
            get() = when(this){
                // Reading symbol on UNDEFINED falls to the else branch and throws
                // IllegalArgumentException.
                ABOVE   -> ">"
                BELOW   -> "<"
                BETWEEN -> ".."
                EXACTLY -> "="
                else    -> throw IllegalArgumentException("Unknown Estimate type")
            }
    }
}
