/*
 * Formats UV index readings as text labels prefixed with "UV". The companion reports the value
 * type as integer, and both overloads build the label from numbers or from already formatted
 * strings.
 */
package zenletia.zenletia.Props.Unit


import zenletia.zenletia.Props.Point.ValueType
import zenletia.zenletia.Settings.settings

class UvIndex {



    companion object {
        val format:ValueType
            get() {
                return ValueType.INT
            }

        /**
         * A range joins both ends with a hyphen after one prefix; for example 3 and 5 give "UV
         * 3-5", and 7 alone gives "UV 7".
         */
        fun toString(value: Int, value2: Int? = null):String {
            val unit = settings.unitDistance.value
            return when(settings.language.value) {
                else  -> if(value2 != null) "UV ${value}-$value2" else "UV $value"
            }
        }
        /**
         * Same layout as the Int overload, with the strings inserted as given.
         */
        fun toString(value:String, value2:String? = null):String {
            val unit = settings.unitDistance.value
            return when(settings.language.value) {
                else  -> if(value2 != null) "UV $value-$value2" else "UV $value"
            }
        }

    }
}
