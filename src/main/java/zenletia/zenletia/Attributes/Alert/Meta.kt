/*
 * Defines a closed set of serializable alert payloads, one wrapping a precipitation condition and
 * one a storm kind.
 */
package zenletia.zenletia.Attributes.Alert

import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Attributes.Conditions.Precipitation
import kotlinx.serialization.Serializable

/**
 * Being sealed lets kotlinx.serialization encode the subclasses polymorphically and lets
 * when-expressions over them be exhaustive.
 */
@Serializable
sealed class Meta {
    @Serializable
    data class PrecipitationAlert(val condition: Precipitation) : Meta()

    @Serializable
    data class StormAlert(val kind: SKind) : Meta()

}
