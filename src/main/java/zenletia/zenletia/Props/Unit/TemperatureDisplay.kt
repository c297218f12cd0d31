/*
 * Tells actual temperature apart from apparent (perceived) temperature. Each value's toString
 * returns a label looked up in localizationProvider under "actual" or "perceived", so the label
 * comes from the provider's strings rather than the enum name.
 */
package zenletia.zenletia.Props.Unit


import zenletia.zenletia.Settings.settings

import varStrings.localizationProvider

enum class TemperatureDisplay {
    ACTUAL,
    APPARENT;

    fun isActual():Boolean { return this == ACTUAL }
    fun isApparent():Boolean { return this == APPARENT }

    override fun toString(): String {
        when(this) {
            ACTUAL   -> {
                return when(settings.language.value) {
                    else -> localizationProvider.getString("actual")
                }
            }
            APPARENT -> {
                return when(settings.language.value) {
                    else -> localizationProvider.getString("perceived")
                }
            }
        }
    }

}
