/*
 * Defines the two temperature scales and their suffix strings, and its companion builds
 * temperature labels in whichever scale settings.unitTemperature currently holds. The setting is
 * read on every call, so output follows the user's current choice without being cached. Both
 * scales format as whole numbers.
 */
package zenletia.zenletia.Props.Unit


import zenletia.zenletia.Props.Point.ValueType
import zenletia.zenletia.Settings.settings

enum class Temperature {
    celcius,
    fahrenheit;



    val fullSuffix: String
        get() = when(this) {
            celcius    -> "°C"
            fahrenheit -> "°F"
            else       -> ""
        }
    val letterSuffix: String
        get() = when(this) {
            celcius    -> "C"
            fahrenheit -> "F"
            else       -> ""
        }
    /**
     * Both scales yield the bare degree sign, so this suffix alone does not show which scale is
     * meant; fullSuffix and letterSuffix carry the letter.
     */
    val suffix: String
        get() = when(this) {
            celcius    -> "°"
            fahrenheit -> "°"
            else       -> ""
        }

    companion object {
        val format:ValueType
            get() {
                // The when is exhaustive over both enum values, so adding a scale forces a new
                // branch here.
                return when(settings.unitTemperature.value) {
                    celcius    -> ValueType.INT
                    fahrenheit -> ValueType.INT
                }
            }

        /**
         * A range puts the suffix only once, after the second value; for example 20 and 25 give
         * "20-25°", and 20 alone gives "20°".
         */
        fun toString(value: Int, value2: Int? = null, isShortened: Boolean = true):String {

            // Starts as a plain degree sign and is replaced by the selected scale's suffix only
            // when isShortened is true.
            var suffix = "°"
            if(isShortened) suffix = settings.unitTemperature.value.suffix

            return when(settings.language.value) {
                else  -> {
                    if(value2 != null)
                        "$value-$value2$suffix"
                    else
                        "${value.toString()}$suffix"
                }
            }
        }

        /**
         * Same layout as the Int overload, for values that are already text, so no number
         * formatting happens here.
         */
        fun toString(value:String, value2:String? = null, isShortened: Boolean = true):String {
            var suffix = "°"
            if(isShortened) suffix = settings.unitTemperature.value.suffix

            return when(settings.language.value) {
                else  -> {
                    if(value2 != null)
                        "$value-$value2$suffix"
                    else
                        "$value$suffix"
                }
            }
        }

    }





}
