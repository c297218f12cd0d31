package di

import dependencies.AppViewModel
import dependencies.EndpointController
import dependencies.ScreenController
import dependencies.StoreManager
import dependencies.SubscriptionManager
import dependencies.TabController
import dependencies.TabCoordinator
import maps.MapController
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import viewModels.DailyViewModel
import zenletia.zenletia.Settings.AppSettings

/**
 * The app's state holders. AppViewModel and EndpointController hand back the shared instances the
 * start made, so Koin and the top-level accessors agree. StoreManager is made with Koin's start, so
 * billing's answer sets the tier from the start of the process (the app's, a widget's or a
 * worker's); every other definition is made on first use, after localization is set up.
 */
val sharedModule = module {
    single { AppSettings(getOrNull()) }
    single { AppViewModel.shared ?: AppViewModel().also { AppViewModel.initialize(it) } }
    single { EndpointController.shared ?: EndpointController().also { EndpointController.initialize(it) } }
    single { ScreenController() }
    single { TabCoordinator(get()) }
    single { TabController(get()) }
    single { SubscriptionManager(getOrNull()) }
    single(createdAtStart = true) { StoreManager(get()) }
    viewModel { MapController() }
    viewModel { DailyViewModel() }
}
