package dependencies

import Props.Endpoint
import zenletia.zenletia.Settings.settings

/**
 * The endpoint values are read for: the selected one, except that temperature follows the
 * temperature display setting (actual or apparent).
 */
val EndpointController.current: Endpoint
    get() = if (selected == Endpoint.TEMPERATURE) settings.temperatureEndpoint else selected
