package networking.sources.foreca

import Attributes.Conditions.PMetric
import Attributes.Conditions.PQuantity

import Props.Endpoint

import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Props.Point.VolumeType
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Props.Unit.Volume

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone

import libs.Enums.Duration
import libs.Extensions.plusHours

private fun liquidPrecipitationPoint(raw: Double, statistic: PMetric, interval: Duration):
        VolumePoint {
    val unit = Unit.VolumeUnit(Volume.mm)
    val type = VolumeType(PQuantity.LIQUID_EQUIVALENT, statistic, interval)

    // RATE picks the intensity endpoint and ACCUMULATION the accumulation one; with no else
    // branch, a new PMetric value stops this compiling.
    val endpoint = when(statistic) {
        PMetric.RATE -> Endpoint.PRECIP_INTENSITY
        PMetric.ACCUMULATION -> Endpoint.PRECIP_ACCUMULATION
    }

    return VolumePoint(endpoint, raw, unit, type)
}

private fun snowAccumulationPoint(raw: Double, interval: Duration): VolumePoint {
    // Snow depth is in centimetres, while liquid amounts use millimetres.
    val unit = Unit.VolumeUnit(Volume.cm)
    val type = VolumeType(PQuantity.SNOW_DEPTH, PMetric.ACCUMULATION, interval)
    val endpoint = Endpoint.PRECIP_ACCUMULATION
    return VolumePoint(endpoint, raw, unit, type)
}

/** Whether a period ending at [endingTimestamp] is the one that ends one hour
 * after the start of [coveredHour] */
fun isForecaEndingPeriodTarget(
    coveredHour: LocalDateTime,
    endingTimestamp: LocalDateTime,
    timezone: TimeZone,
): Boolean  = coveredHour.plusHours(1, timezone) == endingTimestamp

/**
 * Gives null for null, NaN, infinite or negative input; zero is kept.
 */
fun Double?.validForecaPrecipitationValue(): Double? =
    this
        ?.takeIf(Double::isFinite)
        ?.takeIf { it >= 0.0 }

/**
 * Gives null unless the value is finite and within 0 to 100, both ends included.
 */
fun Double?.validForecaProbabilityPercentage(): Double? =
    this
        ?.takeIf(Double::isFinite)
        ?.takeIf { it in 0.0..100.0 }
