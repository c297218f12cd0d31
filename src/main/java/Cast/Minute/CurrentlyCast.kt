package Cast.Minute

import Cast.BaseHourCast

import kotlinx.serialization.Serializable

/**
 * The conditions now: the same values as an hour, at the time of the observation.
 */
@Serializable
class CurrentlyCast : BaseHourCast()
