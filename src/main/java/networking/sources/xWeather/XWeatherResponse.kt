package networking.sources.xWeather

import kotlinx.serialization.Serializable
import networking.sources.Response

/**
 * The top level of an Xweather body: success flag, error and the batch of responses. Every field
 * has a default, so a body lacking any of them still decodes; [response] is replaced while cached
 * entries are merged.
 */
@Serializable
abstract class XWeatherResponse(
    val success: Boolean? = null,
    val error: ErrorDetails? = null,
    var response: XWeatherBatches? = null,
) : Response
