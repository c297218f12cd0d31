package dependencies

/**
 * The app's endpoint controller: the shared one, made and shared on first use when the app has
 * not made it yet.
 */
val endpointController: EndpointController
    get() = EndpointController.shared ?: synchronized(EndpointController) {
        EndpointController.shared ?: EndpointController().also { EndpointController.initialize(it) }
    }
