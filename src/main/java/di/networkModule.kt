package di

import io.ktor.client.HttpClient

import networking.NetworkHandler
import networking.createHttpClient

import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * Networking for Koin: the one HTTP client of the app (redirected to the stand-in server when
 * `zenletia.apiBaseUrl` is set) and the [NetworkHandler] view model the screens read.
 */
val networkModule = module {
    single<HttpClient> { createHttpClient() }
    viewModel { NetworkHandler(get()) }
}
