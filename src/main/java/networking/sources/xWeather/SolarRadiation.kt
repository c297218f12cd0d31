package networking.sources.xWeather

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so responses missing any key still decode.
 */
@Serializable
data class SolarRadiation(
    val azimuthDEG: Double? = null,
    val zenithDEG: Double? = null,
    val ghiWM2: Double? = null,    // GHI: Global Horizontal Irradiance
    val dniWM2: Double? = null,    // DNI: Direct Normal Irradiance
    val dhiWM2: Double? = null,    // DHI: Diffuse Horizontal Irradiance
    val version: String? = null
)
