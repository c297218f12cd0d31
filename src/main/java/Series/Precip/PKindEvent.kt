/*
 * Serializable data record pairing a PKind with one RichTimespan and an integer interval.
 */
package Series.Precip

import Attributes.Time.RichTimespan

import zenletia.zenletia.Attributes.Condition.PKind

import kotlinx.serialization.Serializable

@Serializable
data class PKindEvent (
    val interval: Int,
    val kind: PKind,
    val timespan: RichTimespan
)
