/*
 * Lists the volume units mm, cm and inch and formats amounts in the unit selected in
 * settings.unitVolume. Both overloads get a unit label from getLabel and a rate suffix from
 * rateDenominatorSuffix(metric, interval), then pass them to formatLocalizedVolume. The Double
 * overload first turns each number into plain decimal text with formatVolumeNumber.
 */
package zenletia.zenletia.Props.Unit

import Attributes.Conditions.PMetric


import zenletia.zenletia.Props.Point.ValueType
import zenletia.zenletia.Settings.settings

import libs.Enums.Duration

import varStrings.getLabel
import varStrings.rateDenominatorSuffix

enum class Volume {
    mm,
    cm,
    inch;



    companion object {


        /**
         * Every unit maps to DOUBLE, so fractional amounts are expected whatever the setting.
         */
        val format:ValueType
            get() {
                return when(settings.unitVolume.value) {
                    mm   -> ValueType.DOUBLE
                    cm   -> ValueType.DOUBLE
                    inch -> ValueType.DOUBLE
                }
            }

        /**
         * When value2 is given, both numbers go through formatVolumeNumber and the result is a
         * hyphenated range ending in the unit label and the rate suffix.
         */
        fun toString(value: Double, value2: Double? = null, metric: PMetric, interval: libs.Enums.Duration):String {
            val unit   = settings.unitVolume.value
            val suffix = rateDenominatorSuffix(metric, interval)
            val language = settings.language.value
            return formatLocalizedVolume(
                value  = formatVolumeNumber(value),
                value2 = value2?.let { formatVolumeNumber(it) },
                unitLabel = getLabel(unit),
                denominator = suffix
            )
        }
        


        /**
         * The strings are used as given, with no rounding or zero trimming.
         */
        fun toString(value:String, value2:String? = null, metric: PMetric, interval: libs.Enums.Duration):String {
            val unit   = settings.unitVolume.value
            val suffix = rateDenominatorSuffix(metric, interval)
            val language = settings.language.value
            return formatLocalizedVolume(
                value = value,
                value2 = value2,
                unitLabel = getLabel(unit),
                denominator = suffix
            )
        }



    }



}
