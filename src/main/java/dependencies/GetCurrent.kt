package dependencies

import Props.Endpoint

/**
 * The endpoint values are read for, see [EndpointController.current].
 */
fun getCurrent(c: EndpointController): Endpoint = c.current
