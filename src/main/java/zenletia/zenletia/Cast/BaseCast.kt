package zenletia.zenletia.Cast

import Props.Endpoint

import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Props.Point.Point

fun shouldIncludeCompactPoint(endpoint: Endpoint, value: Double): Boolean {
    return when (endpoint) {
        // Zero and negative precipitation values are left out of compact output; NaN also fails
        // the check.
        Endpoint.PRECIP_INTENSITY,
        Endpoint.PRECIP_ACCUMULATION -> value > 0.0
        else -> true
    }
}

fun resolvePrecipitationAccumulation(
    precipitationKind: SimplePKind?,
    liquidEquivalent: Point?,
    snowDepth: Point?
): Point? {
    // A null kind counts as non-snow, so it gets the liquid equivalent.
    return if (precipitationKind != SimplePKind.SNOW) {
        liquidEquivalent
    } else when {
        (snowDepth?.dec ?: 0.0) > 0.0 -> snowDepth
        liquidEquivalent != null -> liquidEquivalent
        snowDepth?.dec == 0.0 -> snowDepth
        else -> null
    }
}
